/*
 * Plain holder for one local directory: its name, path and last-modified time, with a toString for
 * logging.
 */
package com.tg.yj.personal.entity.album;

/**
 * 本地文件的不同类型目录实体类
 */
public class FileInfo {
	/**
	 * Stored exactly as given; the timestamp is not converted here.
	 */
	private long lastModified;// 最后修改时间
	private String name;// 不同文件所在目录的名称
	private String path;// 不同文件所在目录的路径

    public long getLastModified() {
        return lastModified;
    }

    public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return "FileInfo{" +
				"name='" + name + '\'' +
				", path='" + path + '\'' +
				", lastModified=" + lastModified +
				'}';
	}
}
