#version 330 core
// The renderer's vertices: position and normal in model space.
layout(location = 0) in vec3 position;
layout(location = 1) in vec3 normal;

uniform mat4 projection;
uniform mat4 modelView;

out vec3 viewPosition;
out vec3 viewNormal;

void main() {
    vec4 p = modelView * vec4(position, 1.0);
    viewPosition = p.xyz;
    viewNormal = mat3(modelView) * normal;
    gl_Position = projection * p;
}
