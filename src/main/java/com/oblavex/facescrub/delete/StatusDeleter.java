/*
 * Configures the deleter for status posts on the "cluster_11" tab; unlike comments and likes, it
 * matches /allactivity/delete/ links.
 */
package com.oblavex.facescrub.delete;

import com.oblavex.R;

public class StatusDeleter extends AbstractDeleter {
    public StatusDeleter() {
        super(
                "DeleteStatusesCount",
                "OptFromStatuses",
                R.string.searching_statuses,
                R.plurals.deleted_status_pl,
                "Statuses",
                "cluster_11",
                "a[href^=/allactivity/delete/]");
    }
}
