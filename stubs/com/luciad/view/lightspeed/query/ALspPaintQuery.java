// Stand-in for the missing host type com.luciad.view.lightspeed.query.ALspPaintQuery, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.query;

public abstract class ALspPaintQuery<T> {
}
