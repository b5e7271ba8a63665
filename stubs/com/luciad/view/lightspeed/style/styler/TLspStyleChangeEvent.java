// Stand-in for the missing host type com.luciad.view.lightspeed.style.styler.TLspStyleChangeEvent, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.style.styler;

public class TLspStyleChangeEvent {
}
