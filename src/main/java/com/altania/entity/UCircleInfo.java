/*
 * Describes one forum: id, image, background, name, short and full text, focus and post counts,
 * type name and a link flag. It is Serializable, so an instance can be passed whole in an Intent
 * or Bundle, and it has plain accessors with no checks.
 */
package com.altania.entity;

import java.io.Serializable;

public class UCircleInfo implements Serializable {
    private String forumId;
    private String forumImage;
    private String forumBG;
    private String forumName;
    private String forumSimpleContext;
    private String forumContext;
    /**
     * focusNum and postNum are counts held as Strings, so a caller adding to one parses it first:
     * "41" plus 1 gives 42 only after Integer.parseInt. Null or non-digit text makes that parse
     * throw NumberFormatException.
     */
    private String focusNum;
    private String postNum;
    private String typeName;
    /**
     * A text flag, read by comparing the string.
     */
    private String isLink;

    public String getForumId() {
        return forumId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public String getForumImage() {
        return forumImage;
    }

    public void setForumImage(String forumImage) {
        this.forumImage = forumImage;
    }

    public String getForumBG() {
        return forumBG;
    }

    public void setForumBG(String forumBG) {
        this.forumBG = forumBG;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getForumSimpleContext() {
        return forumSimpleContext;
    }

    public void setForumSimpleContext(String forumSimpleContext) {
        this.forumSimpleContext = forumSimpleContext;
    }

    public String getForumContext() {
        return forumContext;
    }

    public void setForumContext(String forumContext) {
        this.forumContext = forumContext;
    }

    public String getFocusNum() {
        return focusNum;
    }

    public void setFocusNum(String focusNum) {
        this.focusNum = focusNum;
    }

    public String getPostNum() {
        return postNum;
    }

    public void setPostNum(String postNum) {
        this.postNum = postNum;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getIsLink() {
        return isLink;
    }

    public void setIsLink(String isLink) {
        this.isLink = isLink;
    }
}
