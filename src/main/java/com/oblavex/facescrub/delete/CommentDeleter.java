/*
 * Configures the 302-checking deleter for comments, with its counter and preference keys, progress
 * and result strings, the "cluster_116" tab and removecontent links.
 */
package com.oblavex.facescrub.delete;

import com.oblavex.R;

public class CommentDeleter extends AbstractDeleter {

    public CommentDeleter() {
        super(
                "DeleteCommentsCount",
                "OptFromComments",
                R.string.searching_comments,
                R.plurals.deleted_comment_pl,
                "Comments",
                "cluster_116",
                "a[href^=/allactivity/removecontent/]");
    }
}
