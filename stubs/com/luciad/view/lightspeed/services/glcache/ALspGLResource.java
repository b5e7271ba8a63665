// Stand-in for the missing host type com.luciad.view.lightspeed.services.glcache.ALspGLResource, written from this project's callers.
// plain stand-in: base of the GL resources a resource cache holds, no rendering
package com.luciad.view.lightspeed.services.glcache;

public abstract class ALspGLResource {
}
