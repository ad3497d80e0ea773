/*
 * Describes each managed system file: the directory it lives in, the name of the file currently in
 * use and that file's suffix.
 */
package com.torritro.ishare.eip.admin.common.constant;

/**
 * 系统文件类型:目录名、当前启用的文件名、文件后缀
 */
public enum SYS_FILE_TYPE {
    /**
     * Only the logo exists: directory "logo", active file "active.png", suffix "png"; the suffix
     * matches the extension of the active file name.
     */
    SYS_LOGO("logo", "active.png", "png");

    private final String dirName;
    private final String fileFullName;
    private final String activeFileSuffix;

    SYS_FILE_TYPE(String dirName, String fileFullName, String activeFileSuffix) {
        this.dirName = dirName;
        this.fileFullName = fileFullName;
        this.activeFileSuffix = activeFileSuffix;
    }

    public String getDirName() {
        return dirName;
    }

    public String getFileFullName() {
        return fileFullName;
    }

    public String getActiveFileSuffix() {
        return activeFileSuffix;
    }
}
