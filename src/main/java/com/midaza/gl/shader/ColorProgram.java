/*
 * Lighting shader program that also drives one vec4 color uniform, u_Color, which setColor fills
 * from a packed Android color int.
 */
package com.midaza.gl.shader;

import android.opengl.GLES20;
import android.support.annotation.ColorInt;

import com.midaza.gl.utils.ColorUtils;

public class ColorProgram extends LightingProgram {
    // Uniform locations
    private final int  colorLocation2;

    public ColorProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);

        // Retrieve uniform locations for the shader program.
        colorLocation2 = GLES20.glGetUniformLocation(programId, "u_Color");
    }

    public void setColor(@ColorInt int color) {
        float[] rgba = {
                ColorUtils.getRedFraction(color),
                ColorUtils.getGreenFraction(color),
                ColorUtils.getBlueFraction(color),
                ColorUtils.getAlphaFraction(color)
        };
        // ColorUtils splits the int into red, green, blue and alpha values in that order; the
        // uniform is written to the current program, so useProgram must come first.
        GLES20.glUniform4fv(colorLocation2, 1, rgba, 0);
    }
}
