/*
 * Gives GlBuffer subclasses an opacity starting at 1; FeatureBuffer skips drawing at 0.
 */
package com.midaza.gl.render.feature;

import com.midaza.gl.scene.GlBuffer;

public abstract class StyledRenderer extends GlBuffer {
    protected float opacity = 1.0f;
}
