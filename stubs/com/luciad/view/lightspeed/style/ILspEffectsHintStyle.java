// Stand-in for the missing host type com.luciad.view.lightspeed.style.ILspEffectsHintStyle, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.style;

import java.util.Collection;

public interface ILspEffectsHintStyle {
  Collection<EffectsHint> getEffectsHints();

  enum EffectsHint {
  }

  interface Builder {
    Builder effectsHints(EffectsHint... aEffectsHints);
  }
}
