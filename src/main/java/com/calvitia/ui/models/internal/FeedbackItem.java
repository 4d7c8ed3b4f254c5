/*
 * Holds one float rating per group and a free-text note for a feedback form, and tracks which
 * groups have been set. Every group starts at 0 and unchanged; setSubmited marks all groups
 * changed and clears the note.
 */
package com.calvitia.ui.models.internal;

public class FeedbackItem {
	private Float[] rates;
	private Boolean[] changed;
	private String tellUsMore;

	public FeedbackItem(int count) {
		rates = new Float[count];
		changed = new Boolean[count];

		for (int i = 0; i < count; i++) {
			rates[i] = 0f;
			changed[i] = false;
		}
		tellUsMore = "";
	}

	/**
	 * An index at or past the array length is ignored without marking anything; a valid index
	 * stores the value and marks that group changed.
	 */
	public void setRate(int group, float value) {
		if (group >= rates.length) {
			// unknown position, value is ignored
			return;
		} else {
			rates[group] = value;
			changed[group] = true;
		}
	}

	public int getRateSize() {
		return rates.length;
	}

	public float getRate(int group) {
		return rates[group];
	}

	public void setTellUsMore(String _tellUsMore) {
		tellUsMore = _tellUsMore;
	}


	public void setSubmited() {
		for (int i = 0; i < changed.length; i++)
			changed[i] = true;
		tellUsMore = "";
	}

	public Boolean isChanged(int group) {
		return changed[group];
	}

	public String getTellUsMore() {
		return tellUsMore;
	}
}
