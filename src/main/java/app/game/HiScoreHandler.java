/*
 * Keeps two remote hi-score tables, recent best scores at index 0 and bugs squished at index 1,
 * plus a local file of level records. fetchBoard clears a ready table and starts a fetch from the
 * server, handing any "recentChanges" parameter to the activity. submitScore, when extra is set,
 * queues an async score submission and then the player's bug total, each updating its own table's
 * state on success. loadLevelResults and saveLevelResults read and write Record lines in an
 * app-private file. Failures are logged and never thrown to the caller.
 */
package app.game;

import android.content.Context;

import com.melmerel.tiltsquish.App;
import com.melmerel.tiltsquish.MainActivity;

import game.Record;

import hiscore.HiScoreCallback;
import hiscore.HiScoreFetcher;
import hiscore.HiScoreSubmitter;
import hiscore.HiScoreTable;
import hiscore.PlayerInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HiScoreHandler {

	private MainActivity activity;

	public HiScoreHandler(MainActivity activity) {
		this.activity = activity;
		boards = new HiScoreTable[2];
		boards[0] = HiScoreTable.create("Recent Best Scores", "tiltsquish_new_a", App.versionName, 90);
		boards[1] = HiScoreTable.create("Most Bugs Squished", "tiltsquish_bugs_a", App.versionName, 90);
	}

	/**
	 * Only indexes 0 and 1 exist; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public HiScoreTable getBoard(int i) {
		return boards[i];
	}

	private HiScoreTable[] boards;

	public HiScoreTable[] getBoards() {
		return boards;
	}

	public void fetchBoard(int i) {
		final HiScoreTable table = boards[i];
		// A table that is not ready is left as it is, and no request is made.
		if (!table.isReady()) {
			return;
		}
		try {
			URL url = new URL(UriProvider.hiscoreServer());
			// Cleared only after the server URL parses, so a bad URL keeps the old entries.
			table.clear();
			HiScoreFetcher fetcher = new HiScoreFetcher(url, table, new HiScoreCallback() {
				@Override
				public void onError(Exception e) {
					LogUtil.logError("HiScoreHandler", "Unable to load hi-scores" + e);
				}

				@Override
				public void onProgress(String message) {
					// Nothing
				}

				@Override
				public void onSuccess(String message) {
					// Only a fetch that reports success may pass new text to the activity; a
					// missing parameter leaves the activity's text unchanged.
					String recentChanges = table.getParameter("recentChanges");
					if (recentChanges != null) {
						activity.setRecentChanges(recentChanges);
					}
				}
			});
			fetcher.setMarketName(App.marketName);
			fetcher.start();
		} catch (MalformedURLException e) {
			LogUtil.logErrorWithCause("HiScoreHandler", "Unable to load hi-scores", e);
		}
	}

	public List<Record> loadLevelResults() {
		List<Record> levelResults = new ArrayList<Record>();
		try {
			FileInputStream fin = activity.openFileInput("tiltsquish_new_a_lr");
			BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
			try {
				// The null from end of file is also handed to Record.parse before the loop stops;
				// any line for which parse returns null is dropped.
				while(true) {
					String line = reader.readLine();
					Record record = Record.parse(line);
					if (record != null) {
						levelResults.add(record);
					}
					if (line == null) {
						break;
					}
				}
				LogUtil.logDebug("HiScoreHandler", "Loaded LevelResult data from tiltsquish_new_a_lr, size " + levelResults.size());
			} finally {
				reader.close();
				fin.close();
			}
		} catch (FileNotFoundException e) {
			// A missing file is not an error: the caller gets an empty list.
			LogUtil.logVerbose("HiScoreHandler", "Level results not available, probably running for first time");
		} catch (IOException e) {
			LogUtil.logErrorWithCause("HiScoreHandler", "Unable to load LevelResult data from " + "tiltsquish_new_a_lr", e);
		}
		return levelResults;
	}

	public void submitScore(PlayerInfo info, final int score, int stars, final String levelId, int levelNum, boolean extra) {
		try {
			final URL url = new URL(UriProvider.hiscoreServer());
			// With extra false nothing is sent, and the URL is parsed only to be discarded.
			if (extra) {
				LogUtil.logVerbose("HiScoreHandler", "Submitting new score: " + score + " " + stars + " " + levelId);
				HiScoreSubmitter submitter = new HiScoreSubmitter(url, "tiltsquish_new_a", App.versionName, new HiScoreCallback() {
					@Override
					public void onError(Exception e) {
						LogUtil.logWarningWithCause("HiScoreHandler", "Unable to submit hi-score", e);
					}

					@Override
					public void onProgress(String message) {
						// Nothing
					}
					
					@Override
					public void onSuccess(String message) {
						// Board 0 learns of the score only once the server accepts it.
						boards[0].updateState(score);
					}
				});
				submitter.setAsync(true);
				submitter.submit(info, score, stars, levelId, levelNum);
				// Runs right after the score submission is queued, on the same server URL.
				submitBugsTotal(url, info);
			}
		} catch (MalformedURLException e) {
			LogUtil.logErrorWithCause("HiScoreHandler", "Unable to save hi-scores", e);
		}
	}

	private void submitBugsTotal(final URL url, final PlayerInfo info) {
		final int total = activity.getBugsSquished();
		LogUtil.logVerbose("HiScoreHandler", "Submitting total bugs squished: " + total);
		// Blocks the calling thread for half a second before the second request; an interrupt just
		// ends the wait early.
		try {Thread.sleep(500L);} catch(InterruptedException e) {/* Nothing */}
		HiScoreSubmitter submitter = new HiScoreSubmitter(url, "tiltsquish_bugs_a", App.versionName, new HiScoreCallback() {
			@Override
			public void onError(Exception e) {
				LogUtil.logWarningWithCause("HiScoreHandler", "Unable to submit total bugs squished", e);
			}

			@Override
			public void onProgress(String message) {
				// Nothing
			}
			
			@Override
			public void onSuccess(String message) {
				boards[1].updateState(total);
			}
		});
		submitter.setAsync(true);
		// The bug total goes in the score slot, with stars 0, no level id and level 0.
		submitter.submit(info, total, 0, null, 0);
	}

	public void saveLevelResults(Context context, List<Record> levelResults) {
		try {
			// Mode 0 is Context.MODE_PRIVATE, so each save replaces the whole file.
			FileOutputStream fos = context.openFileOutput("tiltsquish_new_a_lr", 0);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));
			try {
				Iterator<Record> i = levelResults.iterator();
				while(i.hasNext()) {
					// No separator is written between records, so they read back one per line only
					// if each toString ends in a line break.
					writer.write(i.next().toString());
				}
				LogUtil.logDebug("HiScoreHandler", "Saved LevelResult data to tiltsquish_new_a_lr, size " + levelResults.size());
			} finally {
				writer.close();
				fos.close();
			}
		} catch (IOException e) {
			LogUtil.logErrorWithCause("HiScoreHandler", "Unable to save LevelResult data to " + "tiltsquish_new_a_lr", e);
		}
	}
}
