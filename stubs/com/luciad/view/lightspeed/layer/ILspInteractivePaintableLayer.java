// Stand-in for the missing host type com.luciad.view.lightspeed.layer.ILspInteractivePaintableLayer, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.layer;

public interface ILspInteractivePaintableLayer extends ILspLayer {
}
