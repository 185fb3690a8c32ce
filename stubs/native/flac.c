/*
 * FLAC for the stand-in's decoder (wav.c), written plainly from the format's public specification:
 * the STREAMINFO block (rate, channels, sample size, length), the VORBIS_COMMENT block (tags) and
 * PICTURE blocks (where the front cover's data lies, else the first picture's),
 * then frames of constant, verbatim, fixed and LPC subframes with wasted bits and Rice/Rice2
 * partitioned residuals (escapes included), in independent, left/side, right/side or mid/side
 * channels. CRCs and the MD5 are not checked. A seek decodes on from the last frame seen before it.
 */
#include <strings.h>
#include <unistd.h>
#include "stand_in.h"

static const char *const VORBIS_KEYS[TAGS] = {"TITLE", "ARTIST", "ALBUM", "GENRE", "DATE", "TRACKNUMBER"};
static const int FIXED[5][4] = {{0}, {1}, {2, -1}, {3, -3, 1}, {4, -6, 4, -1}};
static const int SAMPLE_BITS[8] = {0, 8, 12, 0, 16, 20, 24, 32};

/* Bits from the file, most significant first */
typedef struct {
    int fd, n, i, nb, eof; /* bytes in b, next byte, bits held in acc */
    int64_t off; /* file offset of b[0] */
    uint64_t acc;
    unsigned char b[16384];
} Bits;

struct Flac {
    Bits r;
    int ch, cap, bits, fbits; /* cap: samples each channel's array holds; bits: STREAMINFO's sample size, fbits the last frame's */
    int64_t pos, skip, frames; /* first sample of the next frame, samples to drop after a seek, length */
    int64_t *seen, *s[8]; /* seen: offset and first sample of each frame met, in pairs */
    size_t nseen;
    float *out;
};

static void seek_to(Bits *r, int64_t off) {
    r->off = off;
    r->n = r->i = r->nb = r->eof = 0;
}

static int64_t tell(const Bits *r) { return r->off + r->i - r->nb / 8; }

static unsigned next_byte(Bits *r) {
    if (r->i == r->n) {
        r->off += r->n;
        ssize_t k = pread(r->fd, r->b, sizeof r->b, (off_t) r->off);
        r->n = k > 0 ? (int) k : 0;
        r->i = 0;
        if (!r->n) {
            r->eof = 1;
            return 0;
        }
    }
    return r->b[r->i++];
}

/* n <= 32 bits, unsigned */
static uint32_t get(Bits *r, int n) {
    while (r->nb < n) {
        r->acc = r->acc << 8 | next_byte(r);
        r->nb += 8;
    }
    r->nb -= n;
    return (uint32_t) (r->acc >> r->nb & ((1ULL << n) - 1));
}

/* n <= 33 bits, two's complement */
static int64_t sget(Bits *r, int n) {
    if (!n) return 0;
    uint64_t v = n > 32 ? (uint64_t) get(r, n - 32) << 32 | get(r, 32) : get(r, n);
    return (int64_t) (v << (64 - n)) >> (64 - n);
}

/* Zeros before a one */
static uint32_t unary(Bits *r) {
    uint32_t q = 0;
    while (!get(r, 1) && !r->eof) q++;
    return q;
}

static uint32_t le32(Bits *r) {
    uint32_t v = 0;
    for (int k = 0; k < 32; k += 8) v |= get(r, 8) << k;
    return v;
}

int flac_parse(Wav *w, int64_t base, int64_t end) {
    Bits *r = calloc(1, sizeof *r);
    int last = 0, info = 0;
    r->fd = w->fd;
    seek_to(r, base);
    get(r, 32); /* "fLaC" */
    while (!last && !r->eof) {
        last = get(r, 1);
        int type = get(r, 7);
        int64_t len = get(r, 24), body = tell(r);
        if (type == 0 && len >= 34) { /* STREAMINFO */
            get(r, 32); /* block and frame sizes */
            get(r, 32);
            get(r, 16);
            w->rate = (int) get(r, 20);
            w->ch = (int) get(r, 3) + 1;
            w->bits = (int) get(r, 5) + 1;
            w->frames = (int64_t) get(r, 4) << 32 | get(r, 32);
            info = !r->eof;
        } else if (type == 4) { /* VORBIS_COMMENT: little-endian lengths, vendor, then KEY=value comments */
            seek_to(r, body + 4 + le32(r));
            for (uint32_t k = le32(r); k-- && !r->eof && tell(r) < body + len;) {
                uint32_t n = le32(r), m = 0;
                int64_t at = tell(r);
                char c[256];
                while (m < n && m < 255) c[m++] = (char) get(r, 8);
                c[m] = 0;
                char *eq = strchr(c, '=');
                for (int t = 0; eq && t < TAGS; t++)
                    if ((size_t) (eq - c) == strlen(VORBIS_KEYS[t]) && !strncasecmp(c, VORBIS_KEYS[t], eq - c) &&
                        !w->tags[t][0])
                        strcpy(w->tags[t], eq + 1);
                seek_to(r, at + n);
            }
        } else if (type == 6 && w->pic_kind != 3) { /* PICTURE: kind, MIME type, description, 4 sizes, data */
            uint32_t kind = get(r, 32), mime = get(r, 32);
            seek_to(r, body + 8 + mime);
            uint32_t desc = get(r, 32);
            seek_to(r, body + 28 + (int64_t) mime + desc); /* past width, height, depth and colours */
            int64_t n = get(r, 32), at = tell(r);
            if (!r->eof && n && at + n <= body + len && (kind == 3 || !w->pic_len)) {
                w->pic_kind = kind;
                w->pic_off = at;
                w->pic_len = n;
            }
        }
        seek_to(r, body + len);
    }
    w->data_off = tell(r);
    w->tag = FLAC;
    free(r);
    if (!info || w->rate <= 0) return 1;
    if (!w->frames) { /* length not given: count the frames */
        Flac *f = flac_new(w);
        int64_t k;
        f->frames = INT64_MAX;
        while ((k = flac_frame(f, NULL)) > 0) w->frames += k;
        flac_free(f);
        if (!w->frames) return 1;
    }
    w->avg = (int) ((end - w->data_off) * 8 * w->rate / w->frames);
    return 0;
}

/* The order residuals after the warm-up samples: partitions of Rice codes (parameter k) or escaped plain values */
static int residual(Bits *r, int64_t *s, int bs, int order) {
    int method = (int) get(r, 2), po = (int) get(r, 4), pbits = method ? 5 : 4, esc = (1 << pbits) - 1, part = bs >> po;
    if (method > 1 || part << po != bs || part < order) return -1;
    for (int p = 0, i = order; p < 1 << po; p++) {
        int k = (int) get(r, pbits), to = (p + 1) * part;
        if (k == esc) {
            int n = (int) get(r, 5);
            for (; i < to; i++) s[i] = sget(r, n);
        } else {
            for (; i < to; i++) {
                uint64_t u = (uint64_t) unary(r) << k | get(r, k);
                s[i] = (int64_t) (u >> 1) ^ -(int64_t) (u & 1);
            }
        }
    }
    return 0;
}

/* One channel's bs samples of bps bits */
static int subframe(Bits *r, int64_t *s, int bs, int bps) {
    int64_t c[32];
    int type = (int) get(r, 7), wasted = get(r, 1) ? (int) unary(r) + 1 : 0, order = 0, shift = 0;
    bps -= wasted;
    if (type >= 64 || bps <= 0) return -1;
    if (type == 0) { /* constant */
        int64_t v = sget(r, bps);
        for (int i = 0; i < bs; i++) s[i] = v;
    } else if (type == 1) { /* verbatim */
        for (int i = 0; i < bs; i++) s[i] = sget(r, bps);
    } else if (type >= 8 && type <= 12) { /* fixed predictor of order 0..4 */
        order = type - 8;
        for (int j = 0; j < order; j++) c[j] = FIXED[order][j];
    } else if (type >= 32) { /* linear prediction of order 1..32 */
        order = type - 31;
    } else {
        return -1;
    }
    if (type >= 8) {
        if (order > bs) return -1;
        for (int i = 0; i < order; i++) s[i] = sget(r, bps);
        if (type >= 32) {
            int precision = (int) get(r, 4) + 1;
            shift = (int) sget(r, 5);
            if (precision == 16 || shift < 0) return -1;
            for (int j = 0; j < order; j++) c[j] = sget(r, precision);
        }
        if (residual(r, s, bs, order)) return -1;
        for (int i = order; i < bs; i++) {
            int64_t sum = 0;
            for (int j = 0; j < order; j++) sum += c[j] * s[i - 1 - j];
            s[i] += sum >> shift;
        }
    }
    for (int i = 0; wasted && i < bs; i++) s[i] *= (int64_t) 1 << wasted;
    return r->eof ? -1 : 0;
}

/* The frame at the reader into f->s: its block size, 0 at the end of the file, -1 when it cannot be read */
static int frame(Flac *f) {
    Bits *r = &f->r;
    uint32_t sync = get(r, 15);
    if (r->eof) return 0;
    get(r, 1); /* blocking strategy */
    int bsc = (int) get(r, 4), rc = (int) get(r, 4), ca = (int) get(r, 4), bps = SAMPLE_BITS[get(r, 3)];
    get(r, 1);
    uint32_t coded = get(r, 8); /* frame or sample number, UTF-8 style: leading ones count its bytes */
    for (uint32_t m = 0x40; (coded & 0x80) && (coded & m); m >>= 1) get(r, 8);
    int bs = bsc <= 1 ? 192 : bsc <= 5 ? 576 << (bsc - 2) : bsc >= 8 ? 256 << (bsc - 8) : (int) get(r, bsc == 6 ? 8 : 16) + 1;
    if (rc >= 12 && rc <= 14) get(r, rc == 12 ? 8 : 16); /* the rate, as STREAMINFO gives it */
    get(r, 8); /* header CRC-8 */
    if (!bps) bps = f->bits;
    int nch = ca < 8 ? ca + 1 : 2;
    if (sync != 0x7FFC || !bsc || rc == 15 || ca > 10 || nch != f->ch || !bps || r->eof) return -1;
    if (bs > f->cap) {
        for (int c = 0; c < nch; c++) f->s[c] = realloc(f->s[c], (size_t) bs * sizeof(int64_t));
        f->out = realloc(f->out, (size_t) bs * nch * sizeof(float));
        f->cap = bs;
    }
    for (int c = 0; c < nch; c++) /* the side channel has one bit more */
        if (subframe(r, f->s[c], bs, bps + ((ca == 8 || ca == 10) && c == 1) + (ca == 9 && c == 0))) return -1;
    r->nb -= r->nb % 8;
    get(r, 16); /* frame CRC-16 */
    for (int64_t i = 0, *a = f->s[0], *b = f->s[1]; ca >= 8 && i < bs; i++) {
        if (ca == 8) { /* left, side */
            b[i] = a[i] - b[i];
        } else if (ca == 9) { /* side, right */
            a[i] += b[i];
        } else { /* mid, side */
            int64_t mid = a[i] * 2 + (b[i] & 1);
            a[i] = (mid + b[i]) >> 1;
            b[i] = (mid - b[i]) >> 1;
        }
    }
    f->fbits = bps;
    return bs;
}

Flac *flac_new(const Wav *w) {
    Flac *f = calloc(1, sizeof *f);
    f->r.fd = w->fd;
    f->ch = w->ch;
    f->bits = w->bits;
    f->frames = w->frames;
    f->seen = malloc(2 * sizeof(int64_t));
    f->seen[0] = w->data_off;
    f->seen[1] = 0;
    f->nseen = 1;
    seek_to(&f->r, w->data_off);
    return f;
}

void flac_free(Flac *f) {
    if (!f) return;
    for (int c = 0; c < 8; c++) free(f->s[c]);
    free(f->seen);
    free(f->out);
    free(f);
}

void flac_seek(Flac *f, int64_t frame) {
    size_t k = 0;
    while (k + 1 < f->nseen && f->seen[2 * (k + 1) + 1] <= frame) k++;
    seek_to(&f->r, f->seen[2 * k]);
    f->pos = f->seen[2 * k + 1];
    f->skip = frame - f->pos;
}

int64_t flac_frame(Flac *f, const float **out) {
    while (f->pos < f->frames) {
        int64_t at = tell(&f->r); /* frames end on a byte */
        if (f->pos > f->seen[2 * f->nseen - 1]) {
            f->seen = realloc(f->seen, 2 * (f->nseen + 1) * sizeof(int64_t));
            f->seen[2 * f->nseen] = at;
            f->seen[2 * f->nseen++ + 1] = f->pos;
        }
        int bs = frame(f);
        if (bs <= 0) return bs;
        f->pos += bs;
        if (f->skip >= bs) {
            f->skip -= bs;
            continue;
        }
        int from = (int) f->skip;
        double scale = 1.0 / (double) (1LL << (f->fbits - 1));
        f->skip = 0;
        for (int i = from; i < bs; i++)
            for (int c = 0; c < f->ch; c++) f->out[(size_t) (i - from) * f->ch + c] = (float) (f->s[c][i] * scale);
        if (out) *out = f->out;
        return bs - from;
    }
    return 0;
}
