package hiscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The rules the hi-score board rests on: reading a row, and keeping and ranking rows. */
public class HiScoreRulesTest {

	private static HiScore row(String name, String score) {
		return HiScoreParser.parseLine("2026-01-02 03:04:05,g,1.0,7," + name + "," + score + ",3b");
	}

	@Test
	public void parserReadsSubScoreAndRejectsBadRows() {
		HiScore s = row("Ann", "120.7");
		assertEquals("Ann 120 7 3b", s.getName() + " " + s.getScore() + " " + s.getSubScore() + " " + s.getExtra());
		assertEquals(-1, row("Ann", "120").getSubScore());
		// A bad sub-score keeps the score.
		s = row("Ann", "120.x");
		assertEquals("120 -1", s.getScore() + " " + s.getSubScore());
		assertNull(HiScoreParser.parseLine("2026-01-02,g,1.0,7,Ann,120"));
		assertNull(row("Ann", "abc"));
		assertNull(row("Ann", "-1"));
	}

	@Test
	public void tableOrdersRanksTiesAndKeepsCapacity() {
		HiScoreTable table = HiScoreTable.create("Best", "g", "1.0", 90);
		for (String score : new String[] {"a80", "b90", "c70", "d80", "e80.2"})
			table.addEntry(row(score.substring(0, 1), score.substring(1)));
		table.assignRanks();
		// Best first; the sub-score breaks a tie, equal rows keep arrival order and share a rank,
		// and the next rank skips. Slots past the last row stay null.
		StringBuilder sb = new StringBuilder();
		for (HiScore s : table.getRange(1, 7))
			sb.append(s == null ? "-" : s.getName() + s.getRank()).append(' ');
		assertEquals("b1 e2 a3 d3 c5 - - ", sb.toString());
		assertEquals(0, table.getRange(0, 3).length);
		// Better rows push the worst out at capacity, and a row below a full table is dropped.
		for (int i = 0; i < 50; i++)
			table.addEntry(row("f", "100"));
		table.addEntry(row("g", "60"));
		assertEquals(50, table.getEntryCount());
		assertEquals(100, table.getLowestScore());
	}
}
