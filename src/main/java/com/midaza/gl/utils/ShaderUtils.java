/*
 * Compiles a vertex shader and a fragment shader from GLSL source and links them into a GLES 2.0
 * program. It returns the program id, or 0 on failure. The steps run in order: compile each
 * shader, create the program, attach both shaders, link, check the status, then delete the
 * shaders. Like all GLES calls, these need a current GL context on the calling thread.
 */
package com.midaza.gl.utils;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

public final class ShaderUtils
{
    public static int createProgramFromSource(String vertexSource, String fragmentSource)
    {
        int vertexShader = loadVertexShader(vertexSource);

        int fragmentShader = loadFragmentShader(fragmentSource);
        int program = linkProgram(vertexShader, fragmentShader);

        return program;
    }

    public static int loadVertexShader(String shaderCode)
    {
        return compileShader(GLES20.GL_VERTEX_SHADER, shaderCode);
    }

    public static int loadFragmentShader(String shaderCode)
    {
        return compileShader(GLES20.GL_FRAGMENT_SHADER, shaderCode);
    }

    public static int linkProgram(int vertexShaderId, int fragmentShaderId)
    {
        int programId = GLES20.glCreateProgram();
        if (programId == 0)
        {
            Logger2.logInfo("Could not create new program.");
            // glCreateProgram returns 0 on failure; the shader ids passed in are left as they are.
            return 0;
        }

        GLES20.glAttachShader(programId, vertexShaderId);
        GLES20.glAttachShader(programId, fragmentShaderId);

        GLES20.glLinkProgram(programId);

        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);

        // When linking fails, the program is deleted and 0 is returned, but the two shaders are
        // not deleted.
        if (linkStatus[0] == 0)
        {
            GLES20.glDeleteProgram(programId);
            return 0;
        }
        // Deleting attached shaders only marks them for deletion; GL frees them with the program,
        // so the linked program still works.
        GLES20.glDeleteShader(vertexShaderId);
        GLES20.glDeleteShader(fragmentShaderId);

        return programId;
    }

    @SuppressLint("DefaultLocale")
    private static int compileShader(int type, String shaderCode)
    {
        final int shaderId = GLES20.glCreateShader(type);
        if (shaderId == 0)
        {
            Logger2.logInfoWithTag("ShaderHelper", "Could not create new Shader.");
        }

        GLES20.glShaderSource(shaderId, shaderCode);
        GLES20.glCompileShader(shaderId);

        final int[] compileStatus = new int[1];

        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

        // When compiling fails, the shader is deleted and 0 is returned; the compile log is not
        // read.
        if (compileStatus[0] == 0)
        {
            GLES20.glDeleteShader(shaderId);
            Logger2.logInfoWithTag("ShaderHelper", "Compile shader failed.");
            return 0;
        }
        return shaderId;
    }
}
