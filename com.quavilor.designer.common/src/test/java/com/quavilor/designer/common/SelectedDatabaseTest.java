/*
 * Checks that SelectedDatabase turns a colon-split replica id into sixteen characters by
 * zero-padding each half to eight, keeps an unsplit id as it is, and rejects an empty half.
 */
package com.quavilor.designer.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SelectedDatabaseTest {
	@Test
	public void rebuildsSplitReplicaIdsIntoSixteenCharacters() {
		assertEquals("85257A1B0053C4F2", new SelectedDatabase("", "a.nsf", "85257A1B:0053C4F2").getReplicaId());
		assertEquals("00001A2B0000003C", new SelectedDatabase("", "a.nsf", "1A2B:3C").getReplicaId());
		assertEquals("85257A1B0053C4F2", new SelectedDatabase("", "a.nsf", "85257A1B0053C4F2").getReplicaId());
	}

	@Test(expected = IllegalArgumentException.class)
	public void malformedReplicaIdThrows() {
		new SelectedDatabase("", "a.nsf", "ABC:");
	}
}
