/*
 * Fills a score-summary layout in place. It looks up a title, four rows of four star images, the
 * score and star totals and a record badge by id, and sets each from the arguments of one
 * showSummary call. The view keeps no state of its own, so what it shows is the inflated layout
 * plus whatever earlier calls changed.
 */
package com.melmerel.tiltsquish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScoreSummaryView extends LinearLayout {

    /**
     * Only the XML-inflation constructor exists, so the view comes from a layout that must contain
     * every id looked up in showSummary; findViewById returns null for an id it cannot find, and
     * the first use of that result would then fail.
     */
    public ScoreSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Slots 1 to 4 of starCount drive the four star rows and slot 0 is the total shown beside the
     * score, so the array needs at least five entries. Stars are only ever switched on here;
     * an unearned star keeps the image the layout gives it.
     */
    public void showSummary(int levelIndex, int score, int[] starCount, int maxStars, boolean newRecord) {
        TextView tx = (TextView)this.findViewById(R.id.score_summary_title);
        // levelIndex is printed as passed, with no offset, so a zero-based index 0 would show
        // "Level 0 Summary".
        tx.setText("Level " + levelIndex + " Summary");

        ImageView im;

        // Row r reads starCount[r], and star k of that row lights when the count is at least k.
        // For example, starCount[2] = 2 with maxStars = 3 lights stars 21 and 22, leaves 23 with
        // its layout image and hides 24.
        im = (ImageView)this.findViewById(R.id.score_summary_maze_stars_11);
        if (starCount[1] >= 1) {
            im.setImageResource(R.drawable.star_on);
        }
        im = (ImageView)this.findViewById(R.id.score_summary_maze_stars_12);
        if (starCount[1] >= 2) {
            im.setImageResource(R.drawable.star_on);
        }
        im = (ImageView)this.findViewById(R.id.score_summary_maze_stars_13);
        if (starCount[1] >= 3) {
            im.setImageResource(R.drawable.star_on);
        }
        im = (ImageView)this.findViewById(R.id.score_summary_maze_stars_14);
        // The fourth star is the only one that can be hidden: it goes when unearned and maxStars
        // is below 4, but an earned fourth star still shows whatever maxStars is.
        if (starCount[1] >= 4) {
            im.setImageResource(R.drawable.star_on);
        } else if (maxStars < 4) {
            im.setVisibility(View.GONE);
        }

        im = (ImageView)this.findViewById(R.id.score_summary_maze_stars_21);
        if (starCount[2] >= 1) {
            im.setImageResource(R.drawable.star_on);
        }
        im = (ImageView)this.findViewById(R.id.score_summary_maze_stars_22);
        if (starCount[2] >= 2) {
            im.setImageResource(R.drawable.star_on);
        }
        im = (ImageView)this.findViewById(R.id.score_summary_maze_stars_23);
        if (starCount[2] >= 3) {
            im.setImageResource(R.drawable.star_on);
        }
        im = (ImageView)this.findViewById(R.id.score_summary_maze_stars_24);
        if (starCount[2] >= 4) {
            im.setImageResource(R.drawable.star_on);
        } else if (maxStars < 4) {
            im.setVisibility(View.GONE);
        }

        im = (ImageView)this.findViewById(R.id.score_summary_maze_stars_31);
        if (starCount[3] >= 1) {
            im.setImageResource(R.drawable.star_on);
        }
        im = (ImageView)this.findViewById(R.id.score_summary_maze_stars_32);
        if (starCount[3] >= 2) {
            im.setImageResource(R.drawable.star_on);
        }
        im = (ImageView)this.findViewById(R.id.score_summary_maze_stars_33);
        if (starCount[3] >= 3) {
            im.setImageResource(R.drawable.star_on);
        }
        im = (ImageView)this.findViewById(R.id.score_summary_maze_stars_34);
        if (starCount[3] >= 4) {
            im.setImageResource(R.drawable.star_on);
        } else if (maxStars < 4) {
            im.setVisibility(View.GONE);
        }

        im = (ImageView)this.findViewById(R.id.score_summary_maze_stars_41);
        if (starCount[4] >= 1) {
            im.setImageResource(R.drawable.star_on);
        }
        im = (ImageView)this.findViewById(R.id.score_summary_maze_stars_42);
        if (starCount[4] >= 2) {
            im.setImageResource(R.drawable.star_on);
        }
        im = (ImageView)this.findViewById(R.id.score_summary_maze_stars_43);
        if (starCount[4] >= 3) {
            im.setImageResource(R.drawable.star_on);
        }
        im = (ImageView)this.findViewById(R.id.score_summary_maze_stars_44);
        if (starCount[4] >= 4) {
            im.setImageResource(R.drawable.star_on);
        } else if (maxStars < 4) {
            im.setVisibility(View.GONE);
        }

        // Both totals are written only for a positive score; zero or below leaves whatever
        // text the layout already holds.
        tx = (TextView)this.findViewById(R.id.score_summary_total);
        TextView star_tx = (TextView)this.findViewById(R.id.score_summary_stars_total);
        if (score > 0) {
            tx.setText(String.valueOf(score));
            // starCount[0] is shown as a plain number, not as star images.
            star_tx.setText(String.valueOf(starCount[0]));
        }

        // The badge is set both ways, so unlike the stars it always reflects the latest call when
        // the view is reused.
        if (newRecord) {
            im = (ImageView)this.findViewById(R.id.score_summary_pb);
            im.setVisibility(View.VISIBLE);
        } else {
            im = (ImageView)this.findViewById(R.id.score_summary_pb);
            im.setVisibility(View.GONE);
        }
    }
}
