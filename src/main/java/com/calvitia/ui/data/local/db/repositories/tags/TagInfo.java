/*
 * Holds a tag's name, id, icon id and icon size as a value with no setters. Callers assemble it
 * with the nested Builder by chaining its setters and finishing with build.
 */
package com.calvitia.ui.data.local.db.repositories.tags;

public class TagInfo {

    private String tagName;
    private int tagId;
    private int tagIconId = -1;
    private float tagIconSize = -1;

    /**
     * Every field is overwritten from the builder, so the -1 defaults never survive. An icon or
     * size the builder was not given arrives as 0, and a missing name arrives as null.
     */
    private TagInfo(Builder builder) {
        tagName = builder.tagName;
        tagIconId = builder.tagIcon;
        tagId = builder.tagId;
        tagIconSize = builder.tagIconSize;
    }

    public String getTagName() {
        return tagName;
    }

    public int getTagId() {
        return tagId;
    }

    public int getTagIconId() {
        return tagIconId;
    }

    public float getTagIconSize() { return tagIconSize; }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("TagInfo: ");
        buf.append("tagName=").append(tagName);
        buf.append(",tagId=").append(tagId);
        buf.append(",tagIconId=").append(tagIconId);
        buf.append(",tagIconSize=").append(tagIconSize);
        return buf.toString();
    }

    /**
     * Each setter returns the same builder so calls can be chained. build may be called more than
     * once, and each call creates a separate TagInfo from the current values.
     */
    public static class Builder {

        private String tagName;
        private int tagIcon;
        private int tagId;
        private float tagIconSize;

        public Builder() {
        }

        public Builder tagName(String tagName) {
            this.tagName = tagName;
            return this;
        }

        public Builder tagIcon(int tagIcon) {
            this.tagIcon = tagIcon;
            return this;
        }

        public Builder tagId(int tagId) {
            this.tagId = tagId;
            return this;
        }

        public Builder tagIconSize(float tagIconSize) {
            this.tagIconSize = tagIconSize;
            return this;
        }

        public TagInfo build() {
            return new TagInfo(this);
        }
    }
}
