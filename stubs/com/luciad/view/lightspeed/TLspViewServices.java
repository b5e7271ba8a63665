// Stand-in for the missing host type com.luciad.view.lightspeed.TLspViewServices, written from this project's callers.
// plain stand-in: hands out a map-backed GL resource cache, a vertex-array renderer and the terrain support it was given
package com.luciad.view.lightspeed;

import com.luciad.internal.lightspeed.view.resources.vertexarray.ProgramVertexArrayRenderer;
import com.luciad.view.lightspeed.services.glcache.ALspGLResource;
import com.luciad.view.lightspeed.services.glcache.ILspGLResourceCache;
import com.luciad.view.lightspeed.services.vertexarray.ILspVertexArrayRenderer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TLspViewServices {
  private final Object fTerrainSupport;
  private final ILspVertexArrayRenderer fVertexArrayRenderer = new ProgramVertexArrayRenderer();
  private final ILspGLResourceCache fGLResourceCache = new ILspGLResourceCache() {
    private final Map<Object, ALspGLResource> fResources = new HashMap<>();

    @Override
    public synchronized ALspGLResource get(Object aKey) {
      return fResources.get(toMapKey(aKey));
    }

    @Override
    public synchronized void put(Object aKey, ALspGLResource aResource) {
      // Here entries are only replaced, never evicted or disposed, whereas Lightspeed's GL
      // resource cache may drop resources on its own, so a later get can miss there.
      fResources.put(toMapKey(aKey), aResource);
    }

    private Object toMapKey(Object aKey) {
      return aKey instanceof Object[] ? Arrays.asList((Object[]) aKey) : aKey;
    }
  };

  public TLspViewServices(Object aTerrainSupport) {
    fTerrainSupport = aTerrainSupport;
  }

  public ILspGLResourceCache getGLResourceCache() {
    return fGLResourceCache;
  }

  public ILspVertexArrayRenderer getVertexArrayRenderer() {
    return fVertexArrayRenderer;
  }

  public Object getTerrainSupport() {
    return fTerrainSupport;
  }
}
