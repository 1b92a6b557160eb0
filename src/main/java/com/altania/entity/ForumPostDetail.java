/*
 * Wraps one DynamicMessage under forumPost, which is null until set.
 */
package com.altania.entity;

public class ForumPostDetail {
    private DynamicMessage forumPost;

    public DynamicMessage getForumPost() {
        return forumPost;
    }

    public void setForumPost(DynamicMessage forumPost) {
        this.forumPost = forumPost;
    }
}
