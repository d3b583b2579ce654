/*
 * Raw core service record, kept whole so it can be rewritten unchanged, plus the channel id parsed
 * from it.
 */
package org.dalnonix.twmanager.processors;

import java.util.Arrays;

public class ChannelServiceItem extends AbstractItem {
	
	/**
	 * Set by the service processor from a little-endian integer at byte 4 of the block.
	 */
	protected int channelId; // from 4 (04h)
	private byte[] originalBlock;
	
	public ChannelServiceItem(byte[] block) {
		originalBlock = Arrays.copyOf(block, block.length);
	}

	public byte[] getOriginalBlock() {
		return originalBlock;
	}

	/**
	 * Id of service belongs to
	 */
	public int getChannelId() {
		return channelId;
	}
	
}
