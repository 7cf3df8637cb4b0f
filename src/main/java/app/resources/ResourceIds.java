/*
 * Holds only static data: int constants that serve as positions and int arrays whose entries are
 * read at those positions. A caller reads an entry as ATTRS_x[ID_y], so a constant is usable only
 * with an array long enough to hold that position. No state changes after class initialization
 * assigns the arrays, and no method or call order is involved. Many constants share a value and
 * many arrays share entries at different positions, so a position is meaningful only against the
 * one array it is used with.
 */
package app.resources;

/**
 * Attribute index constants and styleable attribute arrays.
 */
public abstract class ResourceIds {

    /**
     * Each ID_ field is a compile-time constant, so javac copies its value into every class that
     * reads it. Changing a value here therefore takes effect only after those classes are
     * recompiled. Reading one of these constants also does not trigger initialization of this
     * class, while reading any ATTRS_ array does.
     */
    public static final int ID_A0 = 12;
    /**
     * Together with ID_a1 = 7 through ID_z1 = 32 and ID_A1 = 33 through ID_H1 = 41, this forms a
     * run of rising positions. The run has one gap: ID_E1 is 37 and ID_F1 is 39, so position 38
     * has no constant in this series.
     */
    public static final int ID_A1 = 33;
    public static final int ID_A3 = 9;
    public static final int ID_A6 = 6;
    public static final int ID_A7 = 42;
    public static final int ID_B0 = 13;
    public static final int ID_B1 = 34;
    public static final int ID_B3 = 10;
    public static final int ID_B6 = 7;
    public static final int ID_B7 = 43;
    public static final int ID_C0 = 14;
    public static final int ID_C1 = 35;
    /**
     * ID_C4, ID_C5 and ID_D3 are all 0, and 0 recurs under many more names below. An equal value
     * does not make two constants interchangeable. Each names position 0 of whatever array it is
     * paired with, and that entry differs from array to array.
     */
    public static final int ID_C4 = 0;
    public static final int ID_C5 = 0;
    public static final int ID_C6 = 8;
    public static final int ID_C7 = 44;
    public static final int ID_D0 = 15;
    public static final int ID_D1 = 36;
    public static final int ID_D3 = 0;
    public static final int ID_D4 = 1;
    public static final int ID_D6 = 9;
    public static final int ID_D7 = 45;
    public static final int ID_E0 = 16;
    public static final int ID_E1 = 37;
    public static final int ID_E3 = 1;
    public static final int ID_E4 = 2;
    public static final int ID_E6 = 10;
    public static final int ID_E7 = 46;
    public static final int ID_F0 = 17;
    /**
     * The value jumps from 37 to 39 here. Any code that computes neighbouring positions by adding
     * 1 to a constant would reach 38, which no constant in this series names.
     */
    public static final int ID_F1 = 39;
    public static final int ID_F3 = 2;
    public static final int ID_F4 = 3;
    /**
     * The 6-series skips two positions in a row. ID_E6 is 10, ID_F6 is 12 and ID_G6 is 14, so 11
     * and 13 are absent here. Elsewhere ID_V6 = 11 and ID_X6 = 13 carry those numbers under other
     * names.
     */
    public static final int ID_F6 = 12;
    public static final int ID_F7 = 47;
    public static final int ID_G = 0;
    public static final int ID_G0 = 18;
    public static final int ID_G1 = 40;
    public static final int ID_G3 = 3;
    public static final int ID_G4 = 4;
    public static final int ID_G5 = 0;
    public static final int ID_G6 = 14;
    public static final int ID_G7 = 48;
    public static final int ID_H = 1;
    public static final int ID_H0 = 19;
    public static final int ID_H1 = 41;
    public static final int ID_H3 = 4;
    public static final int ID_H5 = 1;
    public static final int ID_H7 = 49;
    public static final int ID_I = 2;
    public static final int ID_I0 = 20;
    public static final int ID_I3 = 5;
    public static final int ID_I5 = 2;
    public static final int ID_I6 = 0;
    public static final int ID_I7 = 50;
    public static final int ID_J = 3;
    public static final int ID_J0 = 21;
    public static final int ID_J3 = 6;
    public static final int ID_J5 = 3;
    public static final int ID_J7 = 51;
    public static final int ID_K = 4;
    /**
     * ID_o0 = 0 through ID_z0 = 11 runs straight into ID_A0 = 12 through ID_J0 = 21. Then ID_K0
     * jumps to 23, leaving 22 unnamed within that run, although ID_c0 separately holds 22.
     */
    public static final int ID_K0 = 23;
    public static final int ID_K3 = 7;
    public static final int ID_K5 = 4;
    public static final int ID_K6 = 0;
    public static final int ID_K7 = 52;
    public static final int ID_L = 5;
    public static final int ID_L1 = 0;
    public static final int ID_L2 = 0;
    public static final int ID_L3 = 8;
    public static final int ID_L5 = 5;
    public static final int ID_L6 = 1;
    public static final int ID_L7 = 53;
    public static final int ID_M = 6;
    public static final int ID_M1 = 1;
    public static final int ID_M2 = 1;
    public static final int ID_M3 = 9;
    public static final int ID_M5 = 6;
    public static final int ID_M6 = 2;
    public static final int ID_M7 = 54;
    public static final int ID_N = 7;
    public static final int ID_N2 = 2;
    public static final int ID_N5 = 7;
    public static final int ID_N6 = 3;
    public static final int ID_N7 = 55;
    public static final int ID_O = 8;
    public static final int ID_O0 = 3;
    public static final int ID_O1 = 0;
    public static final int ID_O2 = 3;
    public static final int ID_O3 = 0;
    public static final int ID_O5 = 8;
    public static final int ID_O6 = 4;
    public static final int ID_O7 = 56;
    public static final int ID_P = 9;
    public static final int ID_P1 = 1;
    public static final int ID_P2 = 4;
    public static final int ID_P3 = 1;
    public static final int ID_P5 = 9;
    public static final int ID_P6 = 5;
    public static final int ID_P7 = 57;
    public static final int ID_Q = 10;
    public static final int ID_Q0 = 0;
    public static final int ID_Q1 = 2;
    public static final int ID_Q2 = 5;
    public static final int ID_Q3 = 2;
    public static final int ID_Q6 = 6;
    public static final int ID_Q7 = 58;
    public static final int ID_R = 11;
    public static final int ID_R2 = 6;
    public static final int ID_R3 = 3;
    public static final int ID_R4 = 0;
    public static final int ID_R6 = 7;
    public static final int ID_R7 = 59;
    public static final int ID_S = 12;
    public static final int ID_S3 = 4;
    public static final int ID_S4 = 1;
    public static final int ID_S5 = 2;
    public static final int ID_S6 = 8;
    public static final int ID_S7 = 60;
    public static final int ID_T = 13;
    public static final int ID_T0 = 0;
    public static final int ID_T2 = 0;
    public static final int ID_T3 = 5;
    public static final int ID_T4 = 2;
    public static final int ID_T5 = 3;
    public static final int ID_T6 = 9;
    public static final int ID_T7 = 61;
    public static final int ID_U = 14;
    public static final int ID_U0 = 1;
    public static final int ID_U2 = 1;
    public static final int ID_U3 = 6;
    public static final int ID_U4 = 3;
    public static final int ID_U5 = 4;
    public static final int ID_U6 = 10;
    /**
     * ID_T7 is 61 and ID_U7 is 64, so 62 and 63 have no constant in the 7-series. Reading those
     * positions would require a literal index or a new constant.
     */
    public static final int ID_U7 = 64;
    public static final int ID_V = 15;
    public static final int ID_V0 = 2;
    public static final int ID_V2 = 2;
    public static final int ID_V3 = 7;
    public static final int ID_V4 = 4;
    public static final int ID_V5 = 5;
    public static final int ID_V6 = 11;
    public static final int ID_V7 = 65;
    public static final int ID_W = 16;
    public static final int ID_W0 = 3;
    public static final int ID_W2 = 3;
    public static final int ID_W3 = 11;
    public static final int ID_W5 = 6;
    public static final int ID_W6 = 12;
    public static final int ID_W7 = 66;
    public static final int ID_X = 17;
    public static final int ID_X0 = 4;
    public static final int ID_X2 = 4;
    public static final int ID_X3 = 12;
    public static final int ID_X4 = 0;
    public static final int ID_X6 = 13;
    public static final int ID_X7 = 67;
    public static final int ID_Y = 18;
    public static final int ID_Y0 = 5;
    public static final int ID_Y2 = 5;
    public static final int ID_Y4 = 1;
    public static final int ID_Y6 = 14;
    public static final int ID_Y7 = 68;
    public static final int ID_Z = 19;
    public static final int ID_Z0 = 6;
    public static final int ID_Z2 = 6;
    public static final int ID_Z3 = 0;
    public static final int ID_Z4 = 2;
    public static final int ID_Z6 = 15;
    public static final int ID_Z7 = 69;
    public static final int ID_a0 = 20;
    public static final int ID_a1 = 7;
    public static final int ID_a3 = 7;
    public static final int ID_a4 = 1;
    public static final int ID_a5 = 3;
    public static final int ID_a6 = 0;
    /**
     * ID_a7 = 16 through ID_z7 = 41 continue without overlap into ID_A7 = 42 through ID_Z7 = 69
     * and then ID_a8 = 70 through ID_d8 = 73. The combined values cover 16 to 73, except 62 and
     * 63.
     */
    public static final int ID_a7 = 16;
    /**
     * An index of 70 is valid only for an array of at least 71 entries; the largest value in this
     * group, ID_d8 = 73, needs at least 74. ATTRS_E, with 127 entries, is long enough. ATTRS_a,
     * with 29, would throw ArrayIndexOutOfBoundsException at any of these values.
     */
    public static final int ID_a8 = 70;
    public static final int ID_b0 = 21;
    public static final int ID_b1 = 8;
    public static final int ID_b3 = 8;
    public static final int ID_b4 = 2;
    public static final int ID_b5 = 4;
    public static final int ID_b6 = 1;
    public static final int ID_b7 = 17;
    public static final int ID_b8 = 71;
    public static final int ID_c0 = 22;
    public static final int ID_c1 = 9;
    public static final int ID_c3 = 9;
    public static final int ID_c4 = 3;
    public static final int ID_c5 = 5;
    public static final int ID_c6 = 2;
    public static final int ID_c7 = 18;
    public static final int ID_c8 = 72;
    public static final int ID_d0 = 23;
    public static final int ID_d1 = 10;
    public static final int ID_d3 = 10;
    public static final int ID_d4 = 4;
    public static final int ID_d5 = 6;
    public static final int ID_d6 = 3;
    public static final int ID_d7 = 19;
    public static final int ID_d8 = 73;
    public static final int ID_e0 = 24;
    public static final int ID_e1 = 11;
    public static final int ID_e3 = 11;
    /**
     * The 4-series goes from ID_d4 = 4 straight to ID_e4 = 6, skipping 5. The following letters
     * continue from 6 (ID_f4 = 7 up to ID_i4 = 10), so the gap shifts every later position by one
     * relative to its letter.
     */
    public static final int ID_e4 = 6;
    public static final int ID_e5 = 7;
    public static final int ID_e6 = 4;
    public static final int ID_e7 = 20;
    public static final int ID_f0 = 25;
    public static final int ID_f1 = 12;
    public static final int ID_f3 = 12;
    public static final int ID_f4 = 7;
    public static final int ID_f5 = 8;
    public static final int ID_f6 = 5;
    public static final int ID_f7 = 21;
    public static final int ID_f8 = 0;
    public static final int ID_g0 = 26;
    public static final int ID_g1 = 13;
    public static final int ID_g2 = 0;
    public static final int ID_g3 = 13;
    public static final int ID_g4 = 8;
    public static final int ID_g5 = 9;
    public static final int ID_g6 = 6;
    public static final int ID_g7 = 22;
    public static final int ID_g8 = 1;
    public static final int ID_h1 = 14;
    public static final int ID_h2 = 1;
    public static final int ID_h3 = 14;
    public static final int ID_h4 = 9;
    public static final int ID_h5 = 10;
    public static final int ID_h6 = 7;
    public static final int ID_h7 = 23;
    public static final int ID_h8 = 2;
    public static final int ID_i1 = 15;
    public static final int ID_i3 = 15;
    public static final int ID_i4 = 10;
    public static final int ID_i5 = 11;
    public static final int ID_i6 = 8;
    public static final int ID_i7 = 24;
    public static final int ID_j1 = 16;
    public static final int ID_j3 = 16;
    public static final int ID_j5 = 12;
    public static final int ID_j6 = 9;
    public static final int ID_j7 = 25;
    public static final int ID_k0 = 0;
    public static final int ID_k1 = 17;
    public static final int ID_k2 = 0;
    /**
     * ID_j3 is 16 and ID_k3 is 19, so 17 and 18 are not named in this series. ID_l3 = 20 and ID_m3
     * = 21 then resume counting by one.
     */
    public static final int ID_k3 = 19;
    public static final int ID_k5 = 13;
    public static final int ID_k7 = 26;
    public static final int ID_l = 0;
    public static final int ID_l0 = 1;
    public static final int ID_l1 = 18;
    public static final int ID_l3 = 20;
    public static final int ID_l5 = 14;
    public static final int ID_l7 = 27;
    public static final int ID_m = 1;
    public static final int ID_m0 = 2;
    public static final int ID_m1 = 19;
    public static final int ID_m3 = 21;
    public static final int ID_m4 = 0;
    public static final int ID_m5 = 15;
    public static final int ID_m7 = 28;
    public static final int ID_n = 2;
    public static final int ID_n1 = 20;
    public static final int ID_n4 = 1;
    public static final int ID_n7 = 29;
    public static final int ID_o = 3;
    public static final int ID_o0 = 0;
    public static final int ID_o1 = 21;
    public static final int ID_o3 = 0;
    public static final int ID_o7 = 30;
    public static final int ID_p = 4;
    public static final int ID_p0 = 1;
    public static final int ID_p1 = 22;
    public static final int ID_p2 = 0;
    public static final int ID_p3 = 1;
    public static final int ID_p4 = 0;
    public static final int ID_p7 = 31;
    public static final int ID_q = 5;
    public static final int ID_q0 = 2;
    public static final int ID_q1 = 23;
    public static final int ID_q2 = 1;
    public static final int ID_q3 = 2;
    public static final int ID_q4 = 1;
    public static final int ID_q7 = 32;
    public static final int ID_r = 6;
    public static final int ID_r0 = 3;
    public static final int ID_r1 = 24;
    public static final int ID_r2 = 2;
    public static final int ID_r3 = 3;
    public static final int ID_r7 = 33;
    public static final int ID_s = 7;
    public static final int ID_s0 = 4;
    public static final int ID_s1 = 25;
    public static final int ID_s7 = 34;
    public static final int ID_t = 8;
    public static final int ID_t0 = 5;
    public static final int ID_t1 = 26;
    public static final int ID_t3 = 1;
    public static final int ID_t4 = 0;
    public static final int ID_t7 = 35;
    public static final int ID_u0 = 6;
    public static final int ID_u1 = 27;
    public static final int ID_u3 = 2;
    public static final int ID_u4 = 1;
    public static final int ID_u6 = 0;
    public static final int ID_u7 = 36;
    public static final int ID_v0 = 7;
    public static final int ID_v1 = 28;
    public static final int ID_v3 = 3;
    public static final int ID_v4 = 2;
    public static final int ID_v5 = 0;
    public static final int ID_v6 = 1;
    public static final int ID_v7 = 37;
    public static final int ID_w = 0;
    public static final int ID_w0 = 8;
    public static final int ID_w1 = 29;
    public static final int ID_w3 = 4;
    public static final int ID_w6 = 2;
    public static final int ID_w7 = 38;
    public static final int ID_x = 1;
    public static final int ID_x0 = 9;
    public static final int ID_x1 = 30;
    public static final int ID_x3 = 5;
    public static final int ID_x4 = 0;
    public static final int ID_x6 = 3;
    public static final int ID_x7 = 39;
    public static final int ID_y = 2;
    public static final int ID_y0 = 10;
    public static final int ID_y1 = 31;
    /**
     * ID_x3 is 5 and ID_y3 is 7, skipping 6. The values then continue through ID_z3 = 8, ID_A3 = 9
     * and ID_B3 = 10.
     */
    public static final int ID_y3 = 7;
    public static final int ID_y4 = 1;
    public static final int ID_y6 = 4;
    public static final int ID_y7 = 40;
    public static final int ID_z0 = 11;
    public static final int ID_z1 = 32;
    public static final int ID_z3 = 8;
    public static final int ID_z4 = 2;
    public static final int ID_z5 = 0;
    public static final int ID_z6 = 5;
    public static final int ID_z7 = 41;
    /**
     * Has 29 entries, so valid positions run from 0 to 28. Its values rise from start to end, and
     * every one lies in the larger of the two value ranges used across these arrays. The value at
     * position 12 is 2130903507, which also appears in several arrays further down.
     */
    public static final int[] ATTRS_a = {
        2130903121, 2130903128, 2130903129, 2130903399, 2130903400, 2130903401, 2130903402, 2130903403,
        2130903404, 2130903445, 2130903472, 2130903473, 2130903507, 2130903646, 2130903654, 2130903660,
        2130903661, 2130903665, 2130903685, 2130903710, 2130903836, 2130903968, 2130904023, 2130904042,
        2130904043, 2130904175, 2130904179, 2130904323, 2130904337
    };
    /**
     * A one-entry array: only position 0 is readable, so any constant other than 0 used with it
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] ATTRS_b = {
        16842931
    };
    /**
     * Also one entry, so only position 0 is valid. Its value 16843071 recurs inside longer arrays
     * such as ATTRS_N0, where it sits at position 0, and ATTRS_V1, where it sits at position 11.
     */
    public static final int[] ATTRS_c = {
        16843071
    };
    /**
     * Has length 0: any indexed read throws ArrayIndexOutOfBoundsException, and a loop over it
     * runs zero times.
     */
    public static final int[] ATTRS_d = {};
    /**
     * Five of its six values also occur in ATTRS_a, at different positions. For example,
     * 2130903646 is at position 3 here but at position 13 in ATTRS_a, so a constant built for one
     * of these arrays cannot be reused on the other.
     */
    public static final int[] ATTRS_e = {
        2130903121, 2130903128, 2130903288, 2130903646, 2130904179, 2130904337
    };
    public static final int[] ATTRS_f = {
        2130903538, 2130903692
    };
    /**
     * Mixes the two value ranges: one value near 16842994 comes first, then seven larger ones. The
     * smaller values sit ahead of the larger ones, keeping the order rising; the other mixed
     * arrays follow the same pattern.
     */
    public static final int[] ATTRS_g = {
        16842994, 2130903200, 2130903203, 2130903825, 2130903826, 2130903964, 2130904114, 2130904122
    };
    public static final int[] ATTRS_h = {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    /**
     * 16843161 is at position 1 here, at position 0 in ATTRS_j and the only entry of ATTRS_n6. The
     * same value therefore needs a different position constant for each array.
     */
    public static final int[] ATTRS_i = {
        16842960, 16843161
    };
    public static final int[] ATTRS_j = {
        16843161, 16843849, 16843850, 16843851
    };
    public static final int[] ATTRS_k = {
        16842964, 16843919, 16844096, 2130903507, 2130903539, 2130903814, 2130903815, 2130903816,
        2130904165
    };
    public static final int[] ATTRS_u = {
        2130904156, 2130904157, 2130904161, 2130904162
    };
    public static final int[] ATTRS_v = {
        2130903810, 2130903811, 2130903812
    };
    /**
     * Also length 0, like ATTRS_d. Each {} initializer creates its own array object, so ATTRS_d ==
     * ATTRS_z is false even though both are empty.
     */
    public static final int[] ATTRS_z = {};
    public static final int[] ATTRS_A = {
        16843033, 2130904145, 2130904320, 2130904321
    };
    public static final int[] ATTRS_B = {
        16843074, 2130904314, 2130904315, 2130904316
    };
    public static final int[] ATTRS_C = {
        16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    /**
     * Has 22 entries. Its last four, at positions 16, 17, 20 and 21, are the same values that
     * ATTRS_t6 holds at positions 12 to 15, so a position that fits one array points to a
     * different value in the other.
     */
    public static final int[] ATTRS_D = {
        16842804, 2130903114, 2130903115, 2130903116, 2130903117, 2130903118, 2130903485, 2130903486,
        2130903487, 2130903488, 2130903490, 2130903491, 2130903492, 2130903493, 2130903511, 2130903573,
        2130903621, 2130903630, 2130903739, 2130903818, 2130904229, 2130904284
    };
    /**
     * Has 127 entries, so positions 0 to 126 are valid. It opens with two smaller-range values at
     * positions 0 and 1, and the larger-range values start at position 2 with 2130903042. The
     * values rise throughout but are not consecutive; for example, 2130903055 is absent between
     * positions 14 and 15.
     */
    public static final int[] ATTRS_E = {
        16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047,
        2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903056,
        2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064,
        2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072,
        2130903073, 2130903074, 2130903080, 2130903087, 2130903088, 2130903089, 2130903090, 2130903112,
        2130903173, 2130903192, 2130903193, 2130903194, 2130903195, 2130903196, 2130903205, 2130903206,
        2130903234, 2130903245, 2130903301, 2130903302, 2130903303, 2130903305, 2130903306, 2130903307,
        2130903308, 2130903339, 2130903341, 2130903365, 2130903414, 2130903463, 2130903468, 2130903469,
        2130903475, 2130903480, 2130903498, 2130903499, 2130903503, 2130903504, 2130903506, 2130903660,
        2130903679, 2130903821, 2130903822, 2130903823, 2130903824, 2130903827, 2130903828, 2130903829,
        2130903830, 2130903831, 2130903832, 2130903833, 2130903834, 2130903835, 2130903998, 2130903999,
        2130904000, 2130904022, 2130904024, 2130904050, 2130904052, 2130904053, 2130904054, 2130904079,
        2130904084, 2130904086, 2130904087, 2130904133, 2130904134, 2130904192, 2130904252, 2130904254,
        2130904255, 2130904256, 2130904258, 2130904259, 2130904260, 2130904261, 2130904272, 2130904273,
        2130904340, 2130904341, 2130904343, 2130904344, 2130904385, 2130904400, 2130904401, 2130904402,
        2130904403, 2130904404, 2130904405, 2130904406, 2130904407, 2130904408, 2130904409
    };
    public static final int[] ATTRS_F = {
        2130903110, 2130903122, 2130903136, 2130903137, 2130903138, 2130903139, 2130903140, 2130903142,
        2130903143, 2130903144, 2130903145, 2130903146, 2130903147, 2130903148, 2130903149, 2130903150,
        2130903151, 2130903152, 2130903662, 2130903663, 2130903738, 2130903894, 2130903898, 2130903975,
        2130903977, 2130904383, 2130904384
    };
    public static final int[] ATTRS_h0 = {
        16843065, 2130903651, 2130903686, 2130903691, 2130903908, 2130904105, 2130904107, 2130904352,
        2130904355, 2130904362
    };
    public static final int[] ATTRS_i0 = {
        2130903085, 2130903130, 2130903507, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561,
        2130903562, 2130903563, 2130903655, 2130903903, 2130903967, 2130903990, 2130903992, 2130903993,
        2130904064
    };
    public static final int[] ATTRS_j0 = {
        16843072, 2130903389, 2130903704, 2130904091, 2130904099
    };
    public static final int[] ATTRS_n0 = {
        16843039, 16843040, 16843840, 2130903130, 2130903159, 2130903160, 2130903161, 2130903162,
        2130903163, 2130903165, 2130903166, 2130903167, 2130903168, 2130903638, 2130903841, 2130903842,
        2130903843, 2130903990, 2130903992, 2130903993, 2130903997, 2130904091, 2130904099, 2130904104
    };
    public static final int[] ATTRS_L0 = {
        2130903094
    };
    public static final int[] ATTRS_M0 = {
        2130904049, 2130904102
    };
    public static final int[] ATTRS_N0 = {
        16843071, 16843072, 2130903209, 2130903210, 2130903211, 2130903213, 2130903214, 2130903215,
        2130903405, 2130903406, 2130903408, 2130903409, 2130903411
    };
    /**
     * Its 11 values are the consecutive run 2130903217 to 2130903227. The position of any entry is
     * therefore its value minus 2130903217; for example, 2130903222 is at position 5.
     */
    public static final int[] ATTRS_P0 = {
        2130903217, 2130903218, 2130903219, 2130903220, 2130903221, 2130903222, 2130903223, 2130903224,
        2130903225, 2130903226, 2130903227
    };
    public static final int[] ATTRS_R0 = {
        16843016, 2130903231, 2130903232, 2130903233
    };
    public static final int[] ATTRS_S0 = {
        16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903237, 2130903238,
        2130903242, 2130903243, 2130903246, 2130903247, 2130903248, 2130903250, 2130903251, 2130903252,
        2130903253, 2130903254, 2130903255, 2130903256, 2130903261, 2130903262, 2130903263, 2130903265,
        2130903281, 2130903282, 2130903283, 2130903284, 2130903285, 2130903286, 2130903287, 2130903525,
        2130903652, 2130903666, 2130903671, 2130904066, 2130904091, 2130904099, 2130904110, 2130904274,
        2130904289
    };
    public static final int[] ATTRS_I1 = {
        2130903236, 2130903257, 2130903258, 2130903259, 2130904088, 2130904123, 2130904125
    };
    public static final int[] ATTRS_J1 = {
        2130903687, 2130903689, 2130903690
    };
    public static final int[] ATTRS_K1 = {
        2130903277, 2130903280
    };
    public static final int[] ATTRS_N1 = {
        2130903278, 2130903872, 2130904089
    };
    public static final int[] ATTRS_R1 = {
        2130903292, 2130903293, 2130903294, 2130903412, 2130903541, 2130903542, 2130903543, 2130903544,
        2130903545, 2130903546, 2130903547, 2130903548, 2130903556, 2130903632, 2130903897, 2130904073,
        2130904075, 2130904166, 2130904323, 2130904325, 2130904326, 2130904333, 2130904336, 2130904339
    };
    public static final int[] ATTRS_S1 = {
        2130903748, 2130903749
    };
    public static final int[] ATTRS_T1 = {
        16843173, 16843551, 16844359, 2130903095, 2130903734
    };
    public static final int[] ATTRS_U1 = {
        16843015, 2130903197, 2130903207, 2130903208
    };
    /**
     * The first 27 entries, positions 0 to 26, are smaller-range values. The larger-range block
     * starts at position 27 with 2130903099. Positions 0 to 12 hold the same values as ATTRS_Y1,
     * but they diverge after that.
     */
    public static final int[] ATTRS_V1 = {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
        16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903099, 2130903102,
        2130903154, 2130903155, 2130903156, 2130903229, 2130903394, 2130903395, 2130903484, 2130903601,
        2130903602, 2130903603, 2130903604, 2130903605, 2130903606, 2130903607, 2130903608, 2130903609,
        2130903610, 2130903611, 2130903612, 2130903613, 2130903615, 2130903616, 2130903617, 2130903618,
        2130903619, 2130903640, 2130903750, 2130903751, 2130903752, 2130903753, 2130903754, 2130903755,
        2130903756, 2130903757, 2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763,
        2130903764, 2130903765, 2130903766, 2130903767, 2130903768, 2130903769, 2130903770, 2130903771,
        2130903772, 2130903773, 2130903774, 2130903775, 2130903776, 2130903777, 2130903778, 2130903779,
        2130903780, 2130903781, 2130903782, 2130903783, 2130903784, 2130903785, 2130903786, 2130903787,
        2130903788, 2130903789, 2130903790, 2130903791, 2130903792, 2130903793, 2130903794, 2130903795,
        2130903797, 2130903798, 2130903799, 2130903800, 2130903801, 2130903802, 2130903803, 2130903804,
        2130903805, 2130903808, 2130903813, 2130903958, 2130903959, 2130904006, 2130904014, 2130904020,
        2130904044, 2130904045, 2130904046, 2130904365, 2130904367, 2130904369, 2130904390
    };
    public static final int[] ATTRS_W1 = {
        16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
        16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
        16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903154, 2130903155, 2130903156,
        2130903229, 2130903269, 2130903270, 2130903271, 2130903272, 2130903273, 2130903391, 2130903394,
        2130903395, 2130903601, 2130903602, 2130903603, 2130903604, 2130903605, 2130903606, 2130903607,
        2130903608, 2130903609, 2130903610, 2130903611, 2130903612, 2130903613, 2130903615, 2130903616,
        2130903617, 2130903618, 2130903619, 2130903640, 2130903742, 2130903750, 2130903751, 2130903752,
        2130903753, 2130903754, 2130903755, 2130903756, 2130903757, 2130903758, 2130903759, 2130903760,
        2130903761, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903767, 2130903768,
        2130903769, 2130903770, 2130903771, 2130903772, 2130903773, 2130903774, 2130903775, 2130903776,
        2130903777, 2130903778, 2130903779, 2130903780, 2130903781, 2130903782, 2130903783, 2130903784,
        2130903785, 2130903786, 2130903787, 2130903788, 2130903789, 2130903790, 2130903791, 2130903792,
        2130903793, 2130903794, 2130903795, 2130903797, 2130903798, 2130903799, 2130903800, 2130903801,
        2130903802, 2130903803, 2130903804, 2130903805, 2130903808, 2130903809, 2130903813
    };
    public static final int[] ATTRS_X1 = {
        2130903397, 2130904019
    };
    /**
     * Inserts 16843189 and 16843190 after 16843072 compared with ATTRS_V1. As a result, 16843551
     * sits at position 15 here but at position 13 in ATTRS_V1. From that point on, positions in
     * the two arrays differ by at least two.
     */
    public static final int[] ATTRS_Y1 = {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
        16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
        2130903099, 2130903102, 2130903154, 2130903155, 2130903156, 2130903229, 2130903390, 2130903394,
        2130903395, 2130903462, 2130903484, 2130903601, 2130903602, 2130903603, 2130903604, 2130903605,
        2130903606, 2130903607, 2130903608, 2130903609, 2130903610, 2130903611, 2130903612, 2130903613,
        2130903615, 2130903616, 2130903617, 2130903618, 2130903619, 2130903640, 2130903750, 2130903751,
        2130903752, 2130903753, 2130903754, 2130903755, 2130903756, 2130903757, 2130903758, 2130903759,
        2130903760, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903767,
        2130903769, 2130903770, 2130903771, 2130903772, 2130903773, 2130903774, 2130903775, 2130903776,
        2130903777, 2130903778, 2130903779, 2130903780, 2130903781, 2130903782, 2130903783, 2130903784,
        2130903785, 2130903786, 2130903787, 2130903788, 2130903789, 2130903790, 2130903792, 2130903793,
        2130903794, 2130903795, 2130903797, 2130903798, 2130903799, 2130903800, 2130903801, 2130903802,
        2130903803, 2130903804, 2130903805, 2130903808, 2130903813, 2130903958, 2130903959, 2130904006,
        2130904014, 2130904020, 2130904046, 2130904367, 2130904369
    };
    public static final int[] ATTRS_Z1 = {
        2130903733, 2130904164
    };
    public static final int[] ATTRS_a2 = {
        16842931, 2130903745, 2130903746, 2130903747, 2130903796, 2130903806, 2130903807
    };
    public static final int[] ATTRS_b2 = {
        2130903109, 2130903439, 2130903440, 2130903441, 2130903442, 2130903443, 2130903444, 2130903446,
        2130903447, 2130903448, 2130903905
    };
    public static final int[] ATTRS_c2 = {
        2130903107, 2130903108, 2130903153, 2130903300, 2130903489, 2130903637, 2130904132, 2130904295
    };
    /**
     * Its single value 2130903507 also appears at position 12 of ATTRS_a, position 3 of ATTRS_k
     * and position 1 of ATTRS_e2. Only here is it found at position 0.
     */
    public static final int[] ATTRS_d2 = {
        2130903507
    };
    public static final int[] ATTRS_e2 = {
        2130903291, 2130903507, 2130903549, 2130903550, 2130903652, 2130904110, 2130904115
    };
    public static final int[] ATTRS_f2 = {
        2130903157, 2130903158
    };
    public static final int[] ATTRS_i2 = {
        16842766, 2130903130, 2130903131, 2130903172, 2130903507, 2130903525, 2130903564, 2130903565,
        2130903652, 2130903664, 2130903896, 2130904040, 2130904066, 2130904091, 2130904099, 2130904110,
        2130904378
    };
    /**
     * Holds only the first value of ATTRS_f2. Position 0 reads the same number in both arrays, but
     * position 1 exists only in ATTRS_f2.
     */
    public static final int[] ATTRS_j2 = {
        2130903157
    };
    public static final int[] ATTRS_l2 = {
        2130903721, 2130903819
    };
    /**
     * Seven consecutive values from 2130903622 to 2130903628. As with ATTRS_P0, position equals
     * value minus the first value, so 2130903625 is at position 3.
     */
    public static final int[] ATTRS_m2 = {
        2130903622, 2130903623, 2130903624, 2130903625, 2130903626, 2130903627, 2130903628
    };
    public static final int[] ATTRS_n2 = {
        16844082, 16844083, 16844095, 16844143, 16844144, 2130903620, 2130903629, 2130903630, 2130903631,
        2130904374
    };
    public static final int[] ATTRS_o2 = {
        16843017, 16843264, 2130903634
    };
    /**
     * ATTRS_t2 below drops the middle value of this array. 16842961 is at position 2 here but at
     * position 1 there, so the two arrays agree only at position 0.
     */
    public static final int[] ATTRS_s2 = {
        16842755, 16842960, 16842961
    };
    public static final int[] ATTRS_t2 = {
        16842755, 16842961
    };
    public static final int[] ATTRS_u2 = {
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
        16844049, 16844050, 16844051
    };
    public static final int[] ATTRS_v2 = {
        16843173, 16844052
    };
    public static final int[] ATTRS_w2 = {
        2130903097, 2130903169, 2130903191, 2130903413, 2130903434, 2130903680, 2130903681, 2130903682,
        2130903683, 2130903988, 2130904068, 2130904069, 2130904070, 2130904392
    };
    public static final int[] ATTRS_x2 = {
        2130903841, 2130903842, 2130903843, 2130903990, 2130903992, 2130903993, 2130903995, 2130903997
    };
    public static final int[] ATTRS_y2 = {
        16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
        16843560, 16843770, 16843840, 2130903438, 2130903636, 2130903958, 2130903960, 2130904365, 2130904367,
        2130904369
    };
    public static final int[] ATTRS_z2 = {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130903438, 2130903636, 2130903958, 2130903960, 2130904367, 2130904369, 2130904394,
        2130904395, 2130904396, 2130904397, 2130904398
    };
    public static final int[] ATTRS_A2 = {
        2130903438, 2130903484, 2130903636, 2130903731, 2130903960, 2130904006, 2130904008, 2130904009,
        2130904010, 2130904011, 2130904126, 2130904367
    };
    /**
     * Its first 16 entries, positions 0 to 15, match ATTRS_z2 exactly. After that, this array
     * continues from 2130904393 while ATTRS_z2 continues from 2130904394. The shared value
     * 2130904394 is therefore at position 17 here and at position 16 in ATTRS_z2.
     */
    public static final int[] ATTRS_B2 = {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130903438, 2130903636, 2130903958, 2130903960, 2130904367, 2130904369, 2130904393,
        2130904394, 2130904395, 2130904396, 2130904397
    };
    public static final int[] ATTRS_C2 = {
        2130903636, 2130903960, 2130903961, 2130903962, 2130903978, 2130903980, 2130903981, 2130904371,
        2130904372, 2130904373, 2130904387, 2130904388, 2130904389
    };
    public static final int[] ATTRS_D2 = {
        16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
        2130903154, 2130903155, 2130903156, 2130903229, 2130903394, 2130903395, 2130903640, 2130903750,
        2130903751, 2130903752, 2130903753, 2130903754, 2130903755, 2130903756, 2130903757, 2130903758,
        2130903759, 2130903760, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766,
        2130903767, 2130903768, 2130903769, 2130903770, 2130903771, 2130903772, 2130903773, 2130903774,
        2130903775, 2130903776, 2130903777, 2130903778, 2130903779, 2130903780, 2130903781, 2130903782,
        2130903783, 2130903785, 2130903786, 2130903787, 2130903788, 2130903789, 2130903790, 2130903791,
        2130903792, 2130903793, 2130903794, 2130903795, 2130903797, 2130903798, 2130903799, 2130903800,
        2130903801, 2130903802, 2130903803, 2130903804, 2130903805, 2130903808, 2130903813, 2130903895,
        2130903900, 2130903907, 2130903911
    };
    public static final int[] ATTRS_E2 = {
        16842927, 16842948, 16843046, 16843047, 16843048, 2130903473, 2130903478, 2130903901, 2130904108
    };
    public static final int[] ATTRS_F2 = {
        16842931, 16842996, 16842997, 16843137
    };
    public static final int[] ATTRS_G2 = {
        2130903684, 2130903688, 2130904361
    };
    public static final int[] ATTRS_H2 = {
        16843436, 16843437
    };
    public static final int[] ATTRS_I2 = {
        2130903123, 2130903124, 2130903125, 2130903126, 2130903130
    };
    public static final int[] ATTRS_J2 = {
        2130903844, 2130903845, 2130903846, 2130903847, 2130903848, 2130903849
    };
    public static final int[] ATTRS_K2 = {
        16843296, 16843916, 2130903497, 2130904118, 2130904119, 2130904120, 2130904121
    };
    public static final int[] ATTRS_S2 = {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903130, 2130903131, 2130903422,
        2130903507, 2130903665, 2130903667, 2130903668, 2130903669, 2130903672, 2130903673, 2130904066,
        2130904091, 2130904099, 2130904167, 2130904168, 2130904338
    };
    public static final int[] ATTRS_n3 = {
        16842766, 2130903235, 2130904088, 2130904125
    };
    public static final int[] ATTRS_s3 = {
        16843277, 2130903130, 2130903449, 2130903450, 2130903451, 2130903452, 2130903974, 2130904051,
        2130904410, 2130904411, 2130904412
    };
    public static final int[] ATTRS_C3 = {
        16843191, 16843192, 16843193, 16843194, 2130903702, 2130903714, 2130903715, 2130903722,
        2130903723, 2130903728
    };
    public static final int[] ATTRS_N3 = {
        16843237, 2130903212, 2130903237, 2130903239, 2130903240, 2130903241, 2130903242, 2130904066,
        2130904091, 2130904099, 2130904158, 2130904167, 2130904168
    };
    public static final int[] ATTRS_Y3 = {
        16843015, 2130903197, 2130903199, 2130903201, 2130903202, 2130903207, 2130903228, 2130903244,
        2130903528, 2130903535, 2130904380
    };
    public static final int[] ATTRS_j4 = {
        2130904159, 2130904160
    };
    public static final int[] ATTRS_k4 = {
        2130903474, 2130903476, 2130903477, 2130903479, 2130903740
    };
    public static final int[] ATTRS_l4 = {
        2130903207, 2130904380
    };
    /**
     * These two values, 2130904091 and 2130904099, also appear side by side in many other arrays.
     * In ATTRS_j0 they are at positions 3 and 4, not at 0 and 1 as here.
     */
    public static final int[] ATTRS_o4 = {
        2130904091, 2130904099
    };
    public static final int[] ATTRS_r4 = {
        2130904299, 2130904300, 2130904301, 2130904302, 2130904356, 2130904357, 2130904358
    };
    /**
     * Differs from ATTRS_w4 only at position 0. Positions 1 and 2 hold the same values in both
     * arrays, 16844159 and 2130903818.
     */
    public static final int[] ATTRS_s4 = {
        16843958, 16844159, 2130903818
    };
    public static final int[] ATTRS_w4 = {
        16842804, 16844159, 2130903818
    };
    public static final int[] ATTRS_A4 = {
        2130903130, 2130903279, 2130903732
    };
    public static final int[] ATTRS_B4 = {
        2130903837, 2130903839, 2130903967, 2130904176, 2130904324
    };
    public static final int[] ATTRS_H4 = {
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    public static final int[] ATTRS_I4 = {
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
        16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903077, 2130903096, 2130903398,
        2130903672, 2130903673, 2130903976, 2130904106, 2130904346
    };
    public static final int[] ATTRS_J4 = {
        16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130904039, 2130904169
    };
    /**
     * Another consecutive run, 2130903912 to 2130903917, six entries. Position equals value minus
     * 2130903912, so the valid range is 0 to 5.
     */
    public static final int[] ATTRS_K4 = {
        2130903912, 2130903913, 2130903914, 2130903915, 2130903916, 2130903917
    };
    public static final int[] ATTRS_L4 = {
        2130903099, 2130903102, 2130903484, 2130903957, 2130903959, 2130904006, 2130904044, 2130904045,
        2130904046, 2130904367
    };
    public static final int[] ATTRS_M4 = {
        2130903979, 2130903982
    };
    public static final int[] ATTRS_N4 = {
        2130903105, 2130903435, 2130903742, 2130903918, 2130903958, 2130904111
    };
    public static final int[] ATTRS_O4 = {
        2130903453, 2130903743
    };
    public static final int[] ATTRS_P4 = {
        2130904226, 2130904227, 2130904228
    };
    public static final int[] ATTRS_Q4 = {
        16843093, 16843097, 16843173, 2130903840, 2130904091
    };
    public static final int[] ATTRS_W4 = {
        2130903078, 2130903130, 2130903507, 2130903700, 2130903701, 2130903706, 2130903707, 2130903711,
        2130903712, 2130903713, 2130903725, 2130903726, 2130903727, 2130903728, 2130903737, 2130903902
    };
    public static final int[] ATTRS_n5 = {
        2130903645, 2130903709, 2130903904, 2130903990, 2130903995, 2130903997, 2130904091, 2130904099
    };
    public static final int[] ATTRS_o5 = {
        16842931, 16842964, 16842973, 16843039, 2130903175, 2130903476, 2130903477, 2130903495,
        2130903507, 2130903645, 2130903701, 2130903703, 2130903705, 2130903706, 2130903707, 2130903708,
        2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720,
        2130903724, 2130903726, 2130903728, 2130903729, 2130903902, 2130904091, 2130904099, 2130904170,
        2130904171, 2130904172, 2130904173, 2130904347
    };
    public static final int[] ATTRS_p5 = {
        2130903276, 2130904225
    };
    public static final int[] ATTRS_q5 = {
        2130903111, 2130903481, 2130903482, 2130903483, 2130903817, 2130903891, 2130903899, 2130903963,
        2130903972, 2130903984, 2130904067, 2130904140, 2130904141, 2130904142, 2130904143, 2130904144,
        2130904348, 2130904349, 2130904350
    };
    public static final int[] ATTRS_r5 = {
        16843126, 16843465, 2130903987
    };
    public static final int[] ATTRS_s5 = {
        2130904155
    };
    public static final int[] ATTRS_t5 = {
        16842972, 16843551, 2130903784, 2130903958, 2130904390
    };
    public static final int[] ATTRS_u5 = {
        2130903872
    };
    public static final int[] ATTRS_w5 = {
        2130903909, 2130904382
    };
    public static final int[] ATTRS_x5 = {
        2130903989, 2130903996
    };
    public static final int[] ATTRS_y5 = {
        16842948, 16842987, 16842993, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570,
        2130903744, 2130904065, 2130904131, 2130904146
    };
    public static final int[] ATTRS_A5 = {
        2130903694
    };
    public static final int[] ATTRS_B5 = {
        2130903164
    };
    public static final int[] ATTRS_D5 = {
        16842804, 16843087, 16843088, 2130903130, 2130903454, 2130903456, 2130903507, 2130903633,
        2130903653, 2130903967, 2130904167, 2130904168, 2130904322
    };
    public static final int[] ATTRS_E5 = {
        16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130903100, 2130903101,
        2130903113, 2130903120, 2130903130, 2130903281, 2130903388, 2130903455, 2130903639, 2130903645,
        2130903653, 2130903674, 2130903741, 2130904047, 2130904048, 2130904076, 2130904077, 2130904078,
        2130904174, 2130904183, 2130904379, 2130904391
    };
    /**
     * Ten values that count up by one from 2130903417, except that 2130903422 is absent. Position
     * equals value minus 2130903417 only through position 4. From 2130903423 onward, at position
     * 5, the offset is one larger.
     */
    public static final int[] ATTRS_F5 = {
        2130903417, 2130903418, 2130903419, 2130903420, 2130903421, 2130903423, 2130903424, 2130903425,
        2130903426, 2130903427
    };
    public static final int[] ATTRS_Q5 = {
        2130903405, 2130903406, 2130903407, 2130903408, 2130903409, 2130903410, 2130903411, 2130904091,
        2130904099, 2130904167, 2130904168
    };
    public static final int[] ATTRS_R5 = {
        16843039, 16843040, 16843840, 2130903130, 2130903159, 2130903416, 2130904091, 2130904099
    };
    public static final int[] ATTRS_X5 = {
        16842766, 16842788, 16843078, 16843486, 16843487, 2130903641, 2130903642, 2130903735, 2130903736,
        2130903910, 2130904296, 2130904297, 2130904298, 2130904303, 2130904304, 2130904305, 2130904309,
        2130904310, 2130904311, 2130904312, 2130904313, 2130904317, 2130904318, 2130904319, 2130904352,
        2130904353, 2130904354, 2130904359, 2130904360, 2130904361
    };
    public static final int[] ATTRS_Y5 = {
        2130904128, 2130904129, 2130904130
    };
    public static final int[] ATTRS_Z5 = {
        16843039, 2130903076, 2130903103, 2130903127, 2130903130, 2130903131, 2130903507, 2130903892,
        2130904091, 2130904099
    };
    public static final int[] ATTRS_k6 = {
        16842930, 16843126, 16843131, 16843362, 2130904023
    };
    public static final int[] ATTRS_l6 = {
        16842960, 2130903396
    };
    /**
     * Holds the same six values in the same order as ATTRS_h, yet it is a separate array object.
     * ATTRS_h == ATTRS_m6 is false, while java.util.Arrays.equals on the two returns true.
     */
    public static final int[] ATTRS_m6 = {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static final int[] ATTRS_n6 = {
        16843161
    };
    public static final int[] ATTRS_o6 = {
        2130903457
    };
    public static final int[] ATTRS_p6 = {
        16843044, 16843045, 16843074, 2130904113, 2130904139, 2130904188, 2130904189, 2130904193,
        2130904306, 2130904307, 2130904308, 2130904351, 2130904363, 2130904364
    };
    /**
     * Its single value 2130904380 is at position 1 of ATTRS_l4 and position 10, the last, of
     * ATTRS_Y3.
     */
    public static final int[] ATTRS_q6 = {
        2130904380
    };
    public static final int[] ATTRS_r6 = {
        16842754, 16842994, 16843087
    };
    /**
     * Has 27 entries running from 2130904196 to 2130904224, with 2130904218 and 2130904221 absent.
     * Position equals value minus 2130904196 only through position 21. Position 22 holds
     * 2130904219, and the last position, 26, holds 2130904224.
     */
    public static final int[] ATTRS_s6 = {
        2130904196, 2130904197, 2130904198, 2130904199, 2130904200, 2130904201, 2130904202, 2130904203,
        2130904204, 2130904205, 2130904206, 2130904207, 2130904208, 2130904209, 2130904210, 2130904211,
        2130904212, 2130904213, 2130904214, 2130904215, 2130904216, 2130904217, 2130904219, 2130904220,
        2130904222, 2130904223, 2130904224
    };
    /**
     * Has 16 entries. The nine at positions 0 to 8 and the next three up to 16844165 belong to the
     * smaller range. Positions 12 to 15 hold the four larger-range values also found at the end of
     * ATTRS_D.
     */
    public static final int[] ATTRS_t6 = {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
        16843108, 16843692, 16844165, 2130903621, 2130903630, 2130904229, 2130904284
    };
    public static final int[] ATTRS_H6 = {
        2130904279
    };
    public static final int[] ATTRS_J6 = {
        16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903180, 2130903181,
        2130903182, 2130903183, 2130903184, 2130903185, 2130903186, 2130903187, 2130903188, 2130903189,
        2130903190, 2130903428, 2130903429, 2130903430, 2130903431, 2130903432, 2130903433, 2130903436,
        2130903437, 2130903515, 2130903516, 2130903517, 2130903518, 2130903519, 2130903520, 2130903521,
        2130903522, 2130903529, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903536,
        2130903537, 2130903540, 2130903647, 2130903648, 2130903649, 2130903650, 2130903656, 2130903657,
        2130903658, 2130903659, 2130904001, 2130904002, 2130904003, 2130904004, 2130904005, 2130904016,
        2130904017, 2130904018, 2130904036, 2130904037, 2130904038, 2130904091, 2130904099, 2130904148,
        2130904149, 2130904150, 2130904151, 2130904152, 2130904153, 2130904154, 2130904180, 2130904181,
        2130904182
    };
    public static final int[] ATTRS_e8 = {
        16842804, 2130903523, 2130903524
    };
    public static final int[] ATTRS_i8 = {
        16842927, 16843072, 2130903198, 2130903289, 2130903290, 2130903399, 2130903400, 2130903401,
        2130903402, 2130903403, 2130903404, 2130903836, 2130903838, 2130903893, 2130903902, 2130903965,
        2130903966, 2130904023, 2130904175, 2130904177, 2130904178, 2130904323, 2130904327, 2130904328,
        2130904329, 2130904330, 2130904331, 2130904332, 2130904334, 2130904335
    };
    public static final int[] ATTRS_j8 = {
        16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903130, 2130904109
    };
    public static final int[] ATTRS_k8 = {
        16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
        16843770, 16843840, 2130904365
    };
    public static final int[] ATTRS_l8 = {
        16842960, 2130903119, 2130903392, 2130903393, 2130903501, 2130903743, 2130903955, 2130904006,
        2130904147, 2130904366, 2130904368
    };
    public static final int[] ATTRS_m8 = {
        2130903396, 2130904060, 2130904061, 2130904062, 2130904063
    };
    public static final int[] ATTRS_n8 = {
        16842752, 16842970, 2130903991, 2130903994, 2130904294
    };
    public static final int[] ATTRS_o8 = {
        16842964, 2130903130, 2130903131
    };
    /**
     * Its single value 16842948 is also the first entry, at position 0, of ATTRS_V1, ATTRS_W1,
     * ATTRS_Y1, ATTRS_D2 and ATTRS_y5. Position 0 therefore reads the same number in all of them.
     */
    public static final int[] ATTRS_p8 = {
        16842948
    };
    /**
     * Three smaller-range values in rising order, so positions 0 to 2 are valid. 16842960 at
     * position 0 here is also at position 0 of ATTRS_i, at position 1 of ATTRS_s2 and at position
     * 1 of ATTRS_V1.
     */
    public static final int[] ATTRS_q8 = {
        16842960, 16842994, 16842995
    };
}
