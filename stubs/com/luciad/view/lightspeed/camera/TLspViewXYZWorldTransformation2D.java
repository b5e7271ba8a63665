// Stand-in for the missing host type com.luciad.view.lightspeed.camera.TLspViewXYZWorldTransformation2D, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.camera;

public class TLspViewXYZWorldTransformation2D {
}
