/*
 * One channel record from the channel list file, holding its number, name and type. It keeps a
 * copy of the raw record so that writing can reuse every byte the parser does not model. Each
 * channel links to the core service record that was read at the same position.
 */
package org.dalnonix.twmanager.processors;

import java.util.Arrays;

import org.apache.commons.lang.builder.ToStringBuilder;

public class ChannelItem extends AbstractItem {
	/**
	 * Type codes as stored in the record's type byte.
	 */
	public enum ChannelType {
		TV(0x40), RADIO(0x0);

		private int id;

		ChannelType(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		/**
		 * Returns null for any code not listed; a stored byte such as 0xC0 arrives sign-extended
		 * as -64 and matches no constant.
		 */
		public static ChannelType fromId(int id) {
			for (ChannelType ct : values()) {
				if (ct.getId() == id)
					return ct;
			}
			return null;
		}
	}
	
	/**
	 * Limit on the encoded name bytes written back into the record.
	 */
	protected static int MAX_NAME_LENGTH = 32;

	byte number;
	ChannelType type;
	String name;
	private byte[] originalBlock;
	private ChannelServiceItem channelServiceItem;
	

	/**
	 * The block is copied, so later changes to the caller's array do not reach the original record
	 * bytes.
	 */
	public ChannelItem(byte[] block, ChannelServiceItem channelServiceItem) {
		originalBlock = Arrays.copyOf(block, block.length);
		this.channelServiceItem = channelServiceItem;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	/** Unsigned */
	public int getNumber() {
		// Masking removes sign extension, so a stored byte of -56 reads as 200.
		return number & 255;
	}

	public String getName() {
		return name;
	}

	public ChannelType getType() {
		return type;
	}
	
	public byte[] getOriginalBlock() {
		return originalBlock;
	}
	
	public void setNumber(byte number) {
		this.number = number;
	}

	public ChannelServiceItem getChannelServiceItem() {
		return channelServiceItem;
	}
	
	/**
	 * Gives 0 when no service record is linked.
	 */
	public int getChannelId() {
		ChannelServiceItem csi = getChannelServiceItem();
		return csi != null ? csi.getChannelId() : 0;
	}
	
}
