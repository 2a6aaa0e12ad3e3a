#version 330 core
// Clip planes and light direction are in view space, as ModelObject sets them.
in vec3 viewPosition;
in vec3 viewNormal;

uniform bool doLighting;
uniform vec3 lightDir;
uniform bool enableClipBox;
uniform vec3 clipNormals[6];
uniform vec3 clipPoPs[6];

out vec4 fragColor;

void main() {
    if (enableClipBox)
        for (int i = 0; i < 6; i++)
            if (dot(viewPosition - clipPoPs[i], clipNormals[i]) < 0.0)
                discard;
    float light = doLighting ? max(dot(normalize(viewNormal), -lightDir), 0.0) : 1.0;
    fragColor = vec4(vec3(light), 1.0);
}
