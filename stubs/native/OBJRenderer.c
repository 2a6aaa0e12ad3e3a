/*
 * Stand-in for the native OBJ renderer, which is not here and is not rebuilt. It reads the .obj for
 * real (layers, bounds, the files the model refers to, picking and triangles) and keeps each layer's
 * properties, but InitGLAD loads no GL functions and RenderModel draws nothing. A NULL handle does
 * nothing and returns 0. Matrices are 16 floats, column-major.
 */
#include <limits.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#pragma pack(push, 1)
typedef struct { double centerX, centerY, centerZ; float radius, sizeX, sizeY, sizeZ; } ModelDimensions;
typedef struct { char name[256]; int vertexCount, textureID; float minX, minY, minZ, maxX, maxY, maxZ; } LayerInfo;
#pragma pack(pop)

typedef struct {
    char name[256];
    int first, count; /* the layer's triangles */
    float matrix[16], colour[4];
    int visible, useOverride;
} Layer;

typedef struct {
    double *triangles; /* 9 doubles a triangle, in file order */
    int triangleCount;
    Layer *layers;
    int layerCount;
    char mtllibs[4096]; /* as named in the file, one a line */
} Model;

static const float identity[16] = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

int InitGLAD(void) { return 1; }

Model *CreateModel(void) { return calloc(1, sizeof(Model)); }

void DeleteModel(Model *m) {
    if (!m) return;
    free(m->triangles);
    free(m->layers);
    free(m);
}

/* Room for item n (0-based) of the given size, doubling as it grows. */
static void *grow(void *items, int n, size_t size) {
    return n & (n - 1) ? items : realloc(items, (n ? 2 * n : 1) * size);
}

/* A layer that has no faces yet is taken over by the next name. */
static void startLayer(Model *m, const char *name) {
    if (m->layerCount == 0 || m->layers[m->layerCount - 1].count > 0) {
        m->layers = grow(m->layers, m->layerCount, sizeof(Layer));
        Layer *layer = &m->layers[m->layerCount++];
        layer->first = m->triangleCount;
        layer->count = 0;
        memcpy(layer->matrix, identity, sizeof identity);
        for (int i = 0; i < 4; i++) layer->colour[i] = 1;
        layer->visible = 1;
        layer->useOverride = 0;
    }
    snprintf(m->layers[m->layerCount - 1].name, 256, "%s", name);
}

static void addTriangle(Model *m, const double *vertices, const int *index) {
    if (m->layerCount == 0) startLayer(m, "default");
    m->triangles = grow(m->triangles, m->triangleCount, 9 * sizeof(double));
    for (int k = 0; k < 3; k++) memcpy(m->triangles + m->triangleCount * 9 + k * 3, vertices + index[k] * 3, 3 * sizeof(double));
    m->triangleCount++;
    m->layers[m->layerCount - 1].count++;
}

static char *skipSpace(char *s) {
    while (*s == ' ' || *s == '\t') s++;
    return s;
}

/* 1 when at least one face was read. */
int LoadModel(Model *m, const char *objPath, const char *textureDir) {
    FILE *file = m ? fopen(objPath, "r") : NULL;
    if (!file) return 0;
    double *vertices = NULL;
    int vertexCount = 0;
    char line[4096];
    while (fgets(line, sizeof line, file)) {
        line[strcspn(line, "\r\n")] = 0;
        if (!strncmp(line, "v ", 2)) {
            vertices = grow(vertices, vertexCount, 3 * sizeof(double));
            double *v = vertices + vertexCount++ * 3;
            v[0] = v[1] = v[2] = 0;
            sscanf(line + 2, "%lf %lf %lf", v, v + 1, v + 2);
        } else if ((line[0] == 'o' || line[0] == 'g') && (line[1] == ' ' || line[1] == '\t')) {
            startLayer(m, skipSpace(line + 1));
        } else if (!strncmp(line, "mtllib ", 7)) {
            size_t used = strlen(m->mtllibs);
            snprintf(m->mtllibs + used, sizeof m->mtllibs - used, "%s\n", skipSpace(line + 7));
        } else if (!strncmp(line, "f ", 2)) {
            /* v, v/vt, v//vn or v/vt/vn; negative indices count back from the last vertex; a
               polygon is split into a fan of triangles */
            int index[3], n = 0;
            char *save;
            for (char *token = strtok_r(line + 2, " \t", &save); token; token = strtok_r(NULL, " \t", &save)) {
                int i = atoi(token);
                i = i < 0 ? vertexCount + i : i - 1;
                if (i < 0 || i >= vertexCount) continue;
                if (n < 2) {
                    index[n++] = i;
                } else {
                    index[2] = i;
                    addTriangle(m, vertices, index);
                    index[1] = i;
                }
            }
        }
    }
    fclose(file);
    free(vertices);
    return m->triangleCount > 0;
}

static void bounds(const Model *m, int first, int count, double *min, double *max) {
    for (int k = 0; k < 3; k++) {
        min[k] = count ? INFINITY : 0;
        max[k] = count ? -INFINITY : 0;
    }
    for (const double *v = m->triangles + first * 9; v < m->triangles + (first + count) * 9; v += 3)
        for (int k = 0; k < 3; k++) {
            if (v[k] < min[k]) min[k] = v[k];
            if (v[k] > max[k]) max[k] = v[k];
        }
}

/* Centre and size of the bounding box; the radius is half its diagonal. */
void GetModelDimensions(Model *m, ModelDimensions *out) {
    if (!m) return;
    double min[3], max[3];
    bounds(m, 0, m->triangleCount, min, max);
    out->centerX = (min[0] + max[0]) / 2;
    out->centerY = (min[1] + max[1]) / 2;
    out->centerZ = (min[2] + max[2]) / 2;
    out->sizeX = max[0] - min[0];
    out->sizeY = max[1] - min[1];
    out->sizeZ = max[2] - min[2];
    out->radius = sqrt(out->sizeX * out->sizeX + out->sizeY * out->sizeY + out->sizeZ * out->sizeZ) / 2;
}

int GetLayerCount(Model *m) { return m ? m->layerCount : 0; }

void GetLayerInfo(Model *m, int index, LayerInfo *out) {
    if (!m || index < 0 || index >= m->layerCount) return;
    Layer *layer = &m->layers[index];
    double min[3], max[3];
    bounds(m, layer->first, layer->count, min, max);
    snprintf(out->name, sizeof out->name, "%s", layer->name);
    out->vertexCount = layer->count * 3;
    out->textureID = 0;
    out->minX = min[0], out->minY = min[1], out->minZ = min[2];
    out->maxX = max[0], out->maxY = max[1], out->maxZ = max[2];
}

static void parentOf(const char *path, char *dir) {
    const char *slash = strrchr(path, '/');
    if (slash) snprintf(dir, PATH_MAX, "%.*s", (int) (slash - path), path);
    else strcpy(dir, ".");
}

/* Appends the absolute path of name, taken relative to dir, as a line of out, and keeps it in path. */
static void addPath(char *out, int size, const char *dir, const char *name, char *path) {
    char joined[2 * PATH_MAX];
    if (name[0] == '/') snprintf(joined, sizeof joined, "%s", name);
    else snprintf(joined, sizeof joined, "%s/%s", dir, name);
    if (!realpath(joined, path)) snprintf(path, PATH_MAX, "%s", joined);
    size_t used = strlen(out);
    snprintf(out + used, size - used, "%s\n", path);
}

/* The .obj, each mtllib file and each texture map those name; cut to size. */
void GetModelFilePaths(Model *m, const char *objPath, char *out, int size) {
    if (!m || size <= 0) return;
    out[0] = 0;
    char objDir[PATH_MAX], mtlDir[PATH_MAX], path[PATH_MAX], names[sizeof m->mtllibs], line[4096], *save;
    addPath(out, size, ".", objPath, path);
    parentOf(path, objDir);
    strcpy(names, m->mtllibs);
    for (char *name = strtok_r(names, "\n", &save); name; name = strtok_r(NULL, "\n", &save)) {
        addPath(out, size, objDir, name, path);
        FILE *mtl = fopen(path, "r");
        if (!mtl) continue;
        parentOf(path, mtlDir);
        while (fgets(line, sizeof line, mtl)) {
            line[strcspn(line, "\r\n")] = 0;
            char *key = skipSpace(line), *end = key + strlen(key);
            while (end > key && (end[-1] == ' ' || end[-1] == '\t')) *--end = 0;
            if (strncmp(key, "map_", 4) && strncmp(key, "bump ", 5) && strncmp(key, "disp ", 5) && strncmp(key, "decal ", 6)) continue;
            char *file = strrchr(key, ' '), *tab = strrchr(key, '\t');
            if (tab > file) file = tab;
            if (file) addPath(out, size, mtlDir, file + 1, path);
        }
        fclose(mtl);
    }
}

void SetLayerProperties(Model *m, int index, float *matrix, int visible, float *colour, int useOverride) {
    if (!m || index < 0 || index >= m->layerCount) return;
    Layer *layer = &m->layers[index];
    memcpy(layer->matrix, matrix, sizeof layer->matrix);
    memcpy(layer->colour, colour, sizeof layer->colour);
    layer->visible = visible;
    layer->useOverride = useOverride;
}

void RenderModel(Model *m, int shaderID, float *viewMatrix, int isPickingMode) {}

static void transform(const float *matrix, const double *p, double *out) {
    for (int r = 0; r < 3; r++) out[r] = matrix[r] * p[0] + matrix[4 + r] * p[1] + matrix[8 + r] * p[2] + matrix[12 + r];
}

static void cross(const double *a, const double *b, double *out) {
    out[0] = a[1] * b[2] - a[2] * b[1];
    out[1] = a[2] * b[0] - a[0] * b[2];
    out[2] = a[0] * b[1] - a[1] * b[0];
}

static double dot(const double *a, const double *b) { return a[0] * b[0] + a[1] * b[1] + a[2] * b[2]; }

/* Distance along the ray to the triangle, or -1 when it misses (Moller-Trumbore). */
static double intersect(const double *origin, const double *dir, double v[3][3]) {
    double e1[3], e2[3], s[3], p[3], q[3];
    for (int k = 0; k < 3; k++) {
        e1[k] = v[1][k] - v[0][k];
        e2[k] = v[2][k] - v[0][k];
        s[k] = origin[k] - v[0][k];
    }
    cross(dir, e2, p);
    double det = dot(e1, p);
    if (fabs(det) < 1e-12) return -1;
    double u = dot(s, p) / det;
    cross(s, e1, q);
    double w = dot(dir, q) / det;
    if (u < 0 || w < 0 || u + w > 1) return -1;
    return dot(e2, q) / det;
}

/* The nearest visible layer the ray hits, its triangles moved by the layer's matrix and then by
   modelView; -1 when none. */
int PickLayer(Model *m, float *rayOrigin, float *rayDir, float *modelView) {
    if (!m) return 0;
    double origin[3] = { rayOrigin[0], rayOrigin[1], rayOrigin[2] }, dir[3] = { rayDir[0], rayDir[1], rayDir[2] };
    double nearest = INFINITY;
    int hit = -1;
    for (int l = 0; l < m->layerCount; l++) {
        Layer *layer = &m->layers[l];
        if (!layer->visible) continue;
        for (int t = layer->first; t < layer->first + layer->count; t++) {
            double v[3][3], local[3];
            for (int k = 0; k < 3; k++) {
                transform(layer->matrix, m->triangles + t * 9 + k * 3, local);
                transform(modelView, local, v[k]);
            }
            double distance = intersect(origin, dir, v);
            if (distance > 0 && distance < nearest) {
                nearest = distance;
                hit = l;
            }
        }
    }
    return hit;
}

int GetTriangleCount(Model *m) { return m ? m->triangleCount : 0; }

void GetTriangleVertices(Model *m, double *out) {
    if (m) memcpy(out, m->triangles, m->triangleCount * 9 * sizeof(double));
}
