/*
 * Callback interface whose click method hands over one CommentInfo object.
 */
package com.altania.inteface;

import com.altania.entity.CommentInfo;

public interface SetCommentListener {

    void click(CommentInfo commentInfo);
}
