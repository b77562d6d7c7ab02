/*
 * Configures the same deleter for likes, reading the "likes" tab and using removecontent links,
 * with its own counter, preference and string resources.
 */
package com.oblavex.facescrub.delete;

import com.oblavex.R;

public class LikeDeleter extends AbstractDeleter {

    public LikeDeleter() {
        super(
                "DeleteLikesCount",
                "OptFromLikes",
                R.string.searching_likes,
                R.plurals.deleted_like_pl,
                "Likes",
                "likes",
                "a[href^=/allactivity/removecontent/]");
    }
}
