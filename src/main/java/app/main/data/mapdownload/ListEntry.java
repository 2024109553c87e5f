package app.main.data.mapdownload;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.List;

/**
 * One row of a map list: a map file (local or offered for download) or a group of further entries.
 * Entries sort by name.
 */
public class ListEntry implements Comparable<ListEntry> {

    private final String name;
    private final String extension;
    private final String path;
    private final boolean group;
    private final long size;
    private final List<ListEntry> children;
    private String url;
    private String description;
    private Date localDate;
    private Date updateDate;

    /**
     * @param extension file extension of the map source, e.g. ".map"; null for a group
     * @param path      local file path or download file name; null for a group
     * @param size      size in bytes, 0 if unknown
     * @param children  entries of a group, null for a map
     */
    public ListEntry(String name, String extension, String path, boolean group, long size, List<ListEntry> children) {
        this.name = name;
        this.extension = extension;
        this.path = path;
        this.group = group;
        this.size = size;
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public String getPath() {
        return path;
    }

    public boolean isGroup() {
        return group;
    }

    public long getSize() {
        return size;
    }

    public List<ListEntry> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getLocalDate() {
        return localDate;
    }

    public void setLocalDate(Date localDate) {
        this.localDate = localDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public int compareTo(@NonNull ListEntry other) {
        return name.compareTo(other.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
