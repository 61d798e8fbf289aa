/*
 * Supplies a grid of 15 square level tiles, each an image view that paints its own bitmap of the
 * level's status. getView reuses a recycled tile only when it already shows the same level;
 * otherwise the old tile is reset, freeing its bitmap, and a new one is built. A tile renders
 * during measuring from the activity's level records and keeps that bitmap until its measured size
 * changes. All tiles draw with the adapter's single paint, so each render sets every attribute it
 * uses.
 */
package app.game;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melmerel.tiltsquish.MainActivity;
import com.melmerel.tiltsquish.R;
import game.Record;

public class LevelsAdapter extends BaseAdapter {
	
	private MainActivity activity;

    private float density;
    private Drawable starOff, starOn, padlock;

    /**
     * Shared by every tile's render and left in whatever state the last render set.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public LevelsAdapter(Context context) {
		this.activity = (MainActivity) context;
		
        // Tile size and padding scale by this factor, e.g. density 2 on a large screen becomes 3,
        // giving 285-pixel tiles.
        density = context.getResources().getDisplayMetrics().density;
        // Bigger tiles on large screens
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            density *= 1.5f;
        }
        
        starOn = context.getResources().getDrawable(R.drawable.star_on);
        starOff = context.getResources().getDrawable(R.drawable.star_off);
        padlock = context.getResources().getDrawable(R.drawable.padlock);

	}

	public int getCount() {
		return 15;
	}

	/**
	 * No item objects are exposed; a tile is identified by its position, which is also its id.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
        int width = (int) (95 * density);
        int height = (int) (95 * density);
        int level = position + 1;

        // Recycled views are cast to tiles from this adapter; a tile for another level is
        // discarded rather than relabelled, since its cached bitmap shows that other level.
        if (convertView != null) {
            LevelTile levelTile = (LevelTile) convertView;
            if (levelTile.getLevel() != level) {
                levelTile.reset();
                convertView = null;
            }
        }
        
        if (convertView == null) {
        	convertView = new LevelTile(activity, level);
        	convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
        	((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
    		int p = (int) (4 * density);
        	// No bottom padding, so at density 1 the tile has 4 pixels on top and sides and none
        	// below.
        	convertView.setPadding(p, p, p, 0);
        }
        
		return convertView;
	}

    public class LevelTile extends ImageView {

    	private int level;
    	
    	private Bitmap cachedBitmap;    	
    	
        public LevelTile(Context context, int level) {
            super(context);
            this.level = level;
        }

        private Bitmap renderLevel(int width, int height, int level) {
        	
    		LogUtil.logVerbose("LevelsGridAdapter", "Create level image bitmap for L" + level);
    		
            // The record may be null when no score is stored; unlock state is checked separately,
            // so a level can be unlockable without a record.
            Record record = Record.findByLevel(activity.getLevels(), level);
            boolean canUnlock = Record.canUnlock(activity.getLevels(), level);
            
    		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    		Canvas canvas = new Canvas(bitmap);
    		canvas.drawColor(MainActivity.LIGHT_YELLOW);
    		
    		paint.setStrokeWidth(0);
    		paint.setStyle(Paint.Style.FILL);
    		// Unlockable levels 1 to 6 get the lighter green, later unlockable levels the darker
    		// green, locked levels pink.
    		paint.setColor(canUnlock ? (level <= 6 ? 0xff65cc66 : 0xff51a352) : 0xffff8080);
    		
    		int p = (int) (3 * density), r = (int) (5 * density);
    		// The same rounded rectangle is filled here and then stroked in dark gray with width
    		// p, so the outline sits centred on the fill's edge.
    		canvas.drawRoundRect(new RectF(p, p, width - p, height - p), r, r, paint);
    		paint.setStrokeWidth(p);
    		paint.setStyle(Paint.Style.STROKE);
    		paint.setColor(Color.DKGRAY);
    		canvas.drawRoundRect(new RectF(p, p, width - p, height - p), r, r, paint);
    		paint.setStrokeWidth(0);
    		
    		paint.setStyle(Paint.Style.FILL);
    		paint.setColor(0xff0000ff);
    		paint.setTextSize(14 * density);
    		
    		String str = "Level " + level;
    		canvas.drawText(str, (width - paint.measureText(str)) / 2, (int) (20 * density), paint);
    		
    		// This size also applies to the star count beside the star. The locked branch switches
    		// to 18 for the threshold.
    		paint.setTextSize((int) (24 * density));
    		
    		if (canUnlock) {
            	
        		// Without a record a dash replaces the points, and the star row below is skipped.
        		str = record == null ? "-" : String.valueOf(record.getPoints());
        		canvas.drawText(str, (width - paint.measureText(str)) / 2, height / 2 + r, paint);
            	
        		int iw = (int) (24 * density), ih = (int) (24 * density);
        		int x = width / 6, y = height - (int) (34 * density);
        		
	    		if (record != null) {
	        		starOn.setBounds(x, y, x + iw, y + ih);
	            	starOn.draw(canvas);
	            	paint.setColor(Color.YELLOW);
	            	canvas.drawText(String.valueOf(record.getStars(0)), x + iw + r, y + ih - p, paint);
	    		}
            	
            } else {
        		int w = (int) (12 * density);
        		int ww = width / 2, wh = height / 2;
        		padlock.setBounds(ww - w, wh - w, ww + w, wh + w);
        		padlock.draw(canvas);
        		
        		int iw = (int) (24 * density), ih = (int) (24 * density);
        		int x = width / 6, y = height - (int) (34 * density);
        		
        		starOff.setBounds(x, y, x + iw, y + ih);
            	starOff.draw(canvas);
	            
            	paint.setColor(Color.GRAY);
            	paint.setTextSize((int) (18 * density));
            	// Locked tiles show Record.thresholdFor(level) in parentheses beside the dimmed
            	// star.
            	canvas.drawText("(" + Record.thresholdFor(level) + ")", x + iw + r, y + (int) (18 * density), paint);
            }
            
            return bitmap;
        }

        /**
         * Sets the level to -1 so getLevel matches no position, since levels start at 1, and
         * recycles the cached bitmap.
         */
        public void reset() {
            level = -1;
            if (cachedBitmap != null) {
                cachedBitmap.recycle();
            }
            cachedBitmap = null;
        }

        public int getLevel() {
            return level;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Re-render only when the measured size no longer matches the cached bitmap
            if (cachedBitmap == null || cachedBitmap.getWidth() != getMeasuredWidth() || cachedBitmap.getHeight() != getMeasuredHeight()) {
                if (cachedBitmap != null) {
                    cachedBitmap.recycle();
                }
                // Rendering happens here rather than in getView because the tile's size is only
                // known once it has been measured.
                cachedBitmap = renderLevel(getMeasuredWidth(), getMeasuredHeight(), level);
                setImageBitmap(cachedBitmap);
            }
        }
    }

	
}
