/*
 * Builds a linked GLSL program from a vertex source and a fragment source read from the class
 * path. Both sources are read before any GL call, so a missing resource throws
 * FileNotFoundException even with no GL context. Each shader is then compiled, checked and
 * attached, and the program is linked and checked; every failure throws IllegalStateException
 * carrying the driver's log.
 */
package com.belteza.model.obj;

import com.jogamp.opengl.GL4;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds GLSL programs from shader sources on the class path.
 */
public class ShaderLoader {

    /**
     * Reads, compiles and links both shaders and returns the program id; a missing source, or a
     * compile or link failure, throws with the reason.
     */
    public static int createProgram(GL4 gl, String vertexResource, String fragmentResource) throws IOException {
        String vertexSource = read(vertexResource), fragmentSource = read(fragmentResource);
        int program = gl.glCreateProgram();
        gl.glAttachShader(program, compile(gl, GL4.GL_VERTEX_SHADER, vertexResource, vertexSource));
        gl.glAttachShader(program, compile(gl, GL4.GL_FRAGMENT_SHADER, fragmentResource, fragmentSource));
        gl.glLinkProgram(program);
        int[] status = new int[1];
        gl.glGetProgramiv(program, GL4.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            byte[] log = new byte[4096];
            // The same status array receives the log's length, so the message holds only the bytes
            // written, at most 4096.
            gl.glGetProgramInfoLog(program, log.length, status, 0, log, 0);
            throw new IllegalStateException("Linking failed: " + new String(log, 0, status[0], StandardCharsets.UTF_8));
        }
        return program;
    }

    private static String read(String resource) throws IOException {
        // Class loader resource names are resolved from the class path root and take no leading
        // slash, as in shaders/model.frag.
        try (InputStream in = ShaderLoader.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null)
                throw new FileNotFoundException("Shader not on the class path: " + resource);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int compile(GL4 gl, int type, String resource, String source) {
        int shader = gl.glCreateShader(type);
        gl.glShaderSource(shader, 1, new String[] { source }, null);
        gl.glCompileShader(shader);
        int[] status = new int[1];
        gl.glGetShaderiv(shader, GL4.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            byte[] log = new byte[4096];
            gl.glGetShaderInfoLog(shader, log.length, status, 0, log, 0);
            // The resource name leads the message, so a failure tells which of the two shaders
            // broke.
            throw new IllegalStateException(resource + " failed to compile: " + new String(log, 0, status[0], StandardCharsets.UTF_8));
        }
        return shader;
    }
}
