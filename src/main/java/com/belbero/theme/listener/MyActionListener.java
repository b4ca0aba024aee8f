/*
 * Callbacks that report an ad opening, loading, closing or failing, each keyed by its placement
 * string.
 */
package com.belbero.theme.listener;

public interface MyActionListener {
    void open(String placement);

    void load(String placement);

    void close(String placement);

    void fail(String placement);
}
