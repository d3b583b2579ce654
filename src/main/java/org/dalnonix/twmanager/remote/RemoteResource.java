/*
 * Common base for remote files and directories that holds a name and optional parent and derives
 * each resource's path and identity from them.
 */
package org.dalnonix.twmanager.remote;

public abstract class RemoteResource implements IDownloadable, IRemoteResource {
	private static final String ESCAPE_CHARS = " !-";
	private String name;
	private IRemoteDirectory parent;

	public RemoteResource(String name) {
		this.name = name;
	}

	public RemoteResource(IRemoteDirectory parent, String name) {
		this(name);
		this.parent = parent;
	}

	public IRemoteDirectory getParent() {
		return parent;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * The path is built by recursively prefixing the parent's path with a slash between them; a
	 * leading "//" is cut to "/", e.g. parent "/" with name "/root" gives "/root".
	 */
	public String getPath() {
		String result = name;
		IRemoteDirectory p = getParent();
		if (p != null) {
			String pname = p.getPath();
			if (!pname.endsWith("/")) {
				pname = pname + "/";
			}
			result = pname + result;
		}
		if (result.startsWith("//")) {
			result = result.substring(1);
		}
		return result;
	}

	/**
	 * Each space, "!" and "-" gets a backslash in front, so "my file" becomes "my\ file"; the four
	 * backslashes in the Java literal give one literal backslash in the regex replacement.
	 */
	public static String normalizeToLinux(String fileName) {
		for (int i = 0; i < ESCAPE_CHARS.length(); i++) {
			String escapeChar = Character.toString(ESCAPE_CHARS.charAt(i));
			fileName = fileName.replaceAll(escapeChar, "\\\\" + escapeChar);
		}
		return fileName;
	}
	
	/**
	 * Two resources are equal only when they have the same concrete class and the same path, and
	 * hashCode mixes the simple class name with the path to stay consistent with this.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean same = false;
		if ((obj instanceof RemoteResource) && this.getClass().equals(obj.getClass())) {
			RemoteResource other = (RemoteResource)obj;
			same = this.getPath().equals(other.getPath());
		}
		return same;
	}
	
    @Override
    public int hashCode() {
    	String remoteClassName = getClass().getSimpleName();
        String id = remoteClassName + getPath();
		return id.hashCode();
    }
}
