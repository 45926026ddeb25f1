package btime.appcore.adapters;

import btime.appcore.model.Search;

/**
 * A spinner's row: a search result, or the hint shown while nothing is chosen.
 */
public class SpinnerItem {
    public Search text;
    public boolean hint;

    public SpinnerItem(Search text, boolean hint) {
        this.text = text;
        this.hint = hint;
    }

    @Override
    public String toString() {
        return text.name;
    }
}
