/*
 * Holds fixed tables of integer attribute ids for styled views as public static arrays, plus int
 * constants that give the slot of one id inside one named array. Nothing here runs beyond static
 * initialization: the class is abstract and has no methods or instance state, so readers reach
 * each table as ResourceIds.ATTRS_n. Arrays and their index constants are tied only by position,
 * so adding, removing or moving an id in ATTRS_n changes which id each later ATTRS_n_INDEX_i picks
 * out. An index constant is meaningful only with its own array, because the same id often sits at
 * different slots in different arrays.
 */
package app.resources2;

/*
 * Attribute id arrays for styled views. Each ATTRS_n_INDEX_i constant is the
 * position i of an attribute inside the array ATTRS_n.
 */
public abstract class ResourceIds {
  /**
   * ATTRS_1 holds 29 ids and has no index constants, so a reader of one slot must use a literal
   * position counted from this list. For example, 2130969168 is at slot 13 here but at slot 3 in
   * ATTRS_5, and 2130969026 is at slot 12 here.
   */
  public static final int[] ATTRS_1 = {2130968659, 2130968666, 2130968667, 2130968916, 2130968917, 2130968918,
    2130968919, 2130968920, 2130968921, 2130968963, 2130968991, 2130968992, 2130969026, 2130969168, 2130969176,
    2130969184, 2130969185, 2130969189, 2130969209, 2130969234, 2130969373, 2130969508, 2130969568, 2130969587,
    2130969588, 2130969755, 2130969759, 2130969906, 2130969920};
  /**
   * A one-element array, so 0 is its only valid index. The same id also opens ATTRS_44, ATTRS_69
   * and ATTRS_102, and it sits at slot 0 in each of them.
   */
  public static final int[] ATTRS_2 = {16842931};
  public static final int[] ATTRS_3 = {16843071};
  /**
   * Empty array: its length is 0, so a loop over it runs zero times and any indexed read throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int[] ATTRS_4 = {};
  /**
   * Shares five of its six ids with ATTRS_1, but at other slots. Slot 2 here holds 2130968830,
   * which ATTRS_1 lacks, so ATTRS_1's slots 13, 26 and 28 map to slots 3, 4 and 5 here.
   */
  public static final int[] ATTRS_5 = {2130968659, 2130968666, 2130968830, 2130969168, 2130969759, 2130969920};
  /**
   * Two ids, valid indexes 0 and 1 only.
   */
  public static final int[] ATTRS_6 = {2130969057, 2130969216};
  /**
   * Eight ids with no index constants, so positions 0 to 7 must be counted by hand from this list.
   */
  public static final int[] ATTRS_7 = {16842994, 2130968740, 2130968743, 2130969361, 2130969362, 2130969504,
    2130969675, 2130969701};
  /**
   * Same six ids in the same order as ATTRS_124. Each array initializer creates its own array, so
   * the two compare equal element by element but are not the same object under ==.
   */
  public static final int[] ATTRS_8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
  /**
   * 16843161 is at slot 1 here, at slot 0 in ATTRS_10, and it is the only entry of ATTRS_125.
   */
  public static final int[] ATTRS_9 = {16842960, 16843161};
  /**
   * Four ids; the slot 0 id also closes ATTRS_9, so reading it from either array needs a different
   * index.
   */
  public static final int[] ATTRS_10 = {16843161, 16843849, 16843850, 16843851};
  /**
   * Nine ids, and constants INDEX_0 to INDEX_8 name every slot. The highest constant, 8, equals
   * length minus 1.
   */
  public static final int[] ATTRS_11 = {16842964, 16843919, 16844096, 2130969026, 2130969058, 2130969350,
    2130969351, 2130969352, 2130969745};
  /**
   * INDEX_3 reads 2130969026 from ATTRS_11. That id is at slot 12 in ATTRS_1, slot 0 in ATTRS_47
   * and slot 1 in ATTRS_48, so this constant used on any of those arrays would pick a different
   * id.
   */
  public static final int ATTRS_11_INDEX_0 = 0;
  /**
   * A static final int with a literal initializer is a constant expression. Classes that read it
   * get its value copied in at their own compile time, so changing the number here takes effect
   * there only after those classes are recompiled.
   */
  public static final int ATTRS_11_INDEX_1 = 1;
  public static final int ATTRS_11_INDEX_2 = 2;
  public static final int ATTRS_11_INDEX_3 = 3;
  public static final int ATTRS_11_INDEX_4 = 4;
  public static final int ATTRS_11_INDEX_5 = 5;
  public static final int ATTRS_11_INDEX_6 = 6;
  public static final int ATTRS_11_INDEX_7 = 7;
  public static final int ATTRS_11_INDEX_8 = 8;
  /**
   * Four ids with no index constants.
   */
  public static final int[] ATTRS_12 = {2130969736, 2130969737, 2130969741, 2130969742};
  /**
   * Three ids, named by INDEX_0 to INDEX_2, so the constants cover the whole array.
   */
  public static final int[] ATTRS_13 = {2130969345, 2130969346, 2130969347};
  public static final int ATTRS_13_INDEX_0 = 0;
  public static final int ATTRS_13_INDEX_1 = 1;
  public static final int ATTRS_13_INDEX_2 = 2;
  /**
   * A second empty array, distinct from ATTRS_4. Both have length 0, yet ATTRS_4 == ATTRS_14 is
   * false because each {} builds a new array.
   */
  public static final int[] ATTRS_14 = {};
  /**
   * Four ids; this one and ATTRS_16 have no constants, so slots 0 to 3 are counted from the list.
   */
  public static final int[] ATTRS_15 = {16843033, 2130969724, 2130969903, 2130969904};
  public static final int[] ATTRS_16 = {16843074, 2130969895, 2130969896, 2130969897};
  /**
   * Seven ids starting with 16842804. That id also opens ATTRS_18, ATTRS_30, ATTRS_87, ATTRS_114,
   * ATTRS_115, ATTRS_134 and ATTRS_136, so slot 0 names the same id in all of these.
   */
  public static final int[] ATTRS_17 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
  /**
   * Twenty-two ids with no index constants; the first is at slot 0 and the last, 2130969865, at
   * slot 21.
   */
  public static final int[] ATTRS_18 = {16842804, 2130968651, 2130968652, 2130968653, 2130968654, 2130968655,
    2130969004, 2130969005, 2130969006, 2130969007, 2130969009, 2130969010, 2130969011, 2130969012, 2130969030,
    2130969097, 2130969133, 2130969143, 2130969265, 2130969354, 2130969809, 2130969865};
  /**
   * More than a hundred ids and no index constants, so every lookup by slot must be counted from
   * this list. Inserting one id early in the list shifts every later position.
   */
  public static final int[] ATTRS_19 = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581,
    2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590,
    2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
    2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
    2130968610, 2130968616, 2130968622, 2130968623, 2130968624, 2130968625, 2130968649, 2130968712, 2130968732,
    2130968733, 2130968734, 2130968735, 2130968736, 2130968745, 2130968746, 2130968775, 2130968786, 2130968843,
    2130968844, 2130968845, 2130968847, 2130968848, 2130968849, 2130968850, 2130968876, 2130968878, 2130968900,
    2130968931, 2130968982, 2130968987, 2130968988, 2130968994, 2130968999, 2130969017, 2130969018, 2130969022,
    2130969023, 2130969025, 2130969184, 2130969203, 2130969357, 2130969358, 2130969359, 2130969360, 2130969363,
    2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969538,
    2130969539, 2130969540, 2130969567, 2130969569, 2130969595, 2130969597, 2130969598, 2130969599, 2130969639,
    2130969644, 2130969646, 2130969647, 2130969712, 2130969713, 2130969772, 2130969832, 2130969834, 2130969835,
    2130969836, 2130969838, 2130969839, 2130969840, 2130969841, 2130969853, 2130969854, 2130969923, 2130969924,
    2130969926, 2130969927, 2130969976, 2130969997, 2130969998, 2130969999, 2130970000, 2130970001, 2130970002,
    2130970003, 2130970004, 2130970005, 2130970006};
  /**
   * Twenty-seven ids named by INDEX_0 to INDEX_26, so every slot has a constant. INDEX_26, which
   * is length minus 1, reads the last id, 2130969975.
   */
  public static final int[] ATTRS_20 = {2130968647, 2130968660, 2130968670, 2130968671, 2130968672, 2130968673,
    2130968674, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683,
    2130968684, 2130968685, 2130968686, 2130969186, 2130969187, 2130969264, 2130969434, 2130969438, 2130969515,
    2130969517, 2130969974, 2130969975};
  /**
   * INDEX_0 reads 2130968647; the constants run in order down the list, one per slot.
   */
  public static final int ATTRS_20_INDEX_0 = 0;
  public static final int ATTRS_20_INDEX_1 = 1;
  public static final int ATTRS_20_INDEX_2 = 2;
  public static final int ATTRS_20_INDEX_3 = 3;
  public static final int ATTRS_20_INDEX_4 = 4;
  public static final int ATTRS_20_INDEX_5 = 5;
  public static final int ATTRS_20_INDEX_6 = 6;
  public static final int ATTRS_20_INDEX_7 = 7;
  public static final int ATTRS_20_INDEX_8 = 8;
  public static final int ATTRS_20_INDEX_9 = 9;
  public static final int ATTRS_20_INDEX_10 = 10;
  public static final int ATTRS_20_INDEX_11 = 11;
  public static final int ATTRS_20_INDEX_12 = 12;
  public static final int ATTRS_20_INDEX_13 = 13;
  public static final int ATTRS_20_INDEX_14 = 14;
  public static final int ATTRS_20_INDEX_15 = 15;
  public static final int ATTRS_20_INDEX_16 = 16;
  public static final int ATTRS_20_INDEX_17 = 17;
  public static final int ATTRS_20_INDEX_18 = 18;
  public static final int ATTRS_20_INDEX_19 = 19;
  public static final int ATTRS_20_INDEX_20 = 20;
  public static final int ATTRS_20_INDEX_21 = 21;
  public static final int ATTRS_20_INDEX_22 = 22;
  public static final int ATTRS_20_INDEX_23 = 23;
  public static final int ATTRS_20_INDEX_24 = 24;
  public static final int ATTRS_20_INDEX_25 = 25;
  public static final int ATTRS_20_INDEX_26 = 26;
  /**
   * Ten ids. The constants start at INDEX_1, so slot 0, which holds 16843065, has no name here.
   */
  public static final int[] ATTRS_21 = {16843065, 2130969173, 2130969210, 2130969215, 2130969448, 2130969666,
    2130969668, 2130969936, 2130969939, 2130969946};
  /**
   * INDEX_1 reads 2130969173, and INDEX_9 reads the last id, 2130969946.
   */
  public static final int ATTRS_21_INDEX_1 = 1;
  public static final int ATTRS_21_INDEX_2 = 2;
  public static final int ATTRS_21_INDEX_3 = 3;
  public static final int ATTRS_21_INDEX_4 = 4;
  public static final int ATTRS_21_INDEX_5 = 5;
  public static final int ATTRS_21_INDEX_6 = 6;
  public static final int ATTRS_21_INDEX_7 = 7;
  public static final int ATTRS_21_INDEX_8 = 8;
  public static final int ATTRS_21_INDEX_9 = 9;
  /**
   * Seventeen ids without constants; 2130969026 sits at slot 2 here, not at the slot 3 that
   * ATTRS_11_INDEX_3 gives.
   */
  public static final int[] ATTRS_22 = {2130968620, 2130968668, 2130969026, 2130969076, 2130969077, 2130969078,
    2130969079, 2130969081, 2130969082, 2130969083, 2130969177, 2130969443, 2130969507, 2130969530, 2130969532,
    2130969533, 2130969609};
  /**
   * Five ids with no index constants; slot 0 holds 16843072, which is slot 1 in ATTRS_27.
   */
  public static final int[] ATTRS_23 = {16843072, 2130968906, 2130969228, 2130969652, 2130969660};
  /**
   * Twenty-four ids. The constants cover slots 0 to 21 and 23, so slot 22 is the only unnamed
   * position.
   */
  public static final int[] ATTRS_24 = {16843039, 16843040, 16843840, 2130968668, 2130968697, 2130968698,
    2130968699, 2130968700, 2130968701, 2130968704, 2130968705, 2130968706, 2130968707, 2130969151, 2130969379,
    2130969380, 2130969381, 2130969530, 2130969532, 2130969533, 2130969537, 2130969652, 2130969660, 2130969665};
  public static final int ATTRS_24_INDEX_0 = 0;
  public static final int ATTRS_24_INDEX_1 = 1;
  public static final int ATTRS_24_INDEX_2 = 2;
  public static final int ATTRS_24_INDEX_3 = 3;
  public static final int ATTRS_24_INDEX_4 = 4;
  public static final int ATTRS_24_INDEX_5 = 5;
  public static final int ATTRS_24_INDEX_6 = 6;
  public static final int ATTRS_24_INDEX_7 = 7;
  public static final int ATTRS_24_INDEX_8 = 8;
  public static final int ATTRS_24_INDEX_9 = 9;
  public static final int ATTRS_24_INDEX_10 = 10;
  public static final int ATTRS_24_INDEX_11 = 11;
  public static final int ATTRS_24_INDEX_12 = 12;
  public static final int ATTRS_24_INDEX_13 = 13;
  public static final int ATTRS_24_INDEX_14 = 14;
  public static final int ATTRS_24_INDEX_15 = 15;
  public static final int ATTRS_24_INDEX_16 = 16;
  public static final int ATTRS_24_INDEX_17 = 17;
  public static final int ATTRS_24_INDEX_18 = 18;
  public static final int ATTRS_24_INDEX_19 = 19;
  public static final int ATTRS_24_INDEX_20 = 20;
  public static final int ATTRS_24_INDEX_21 = 21;
  /**
   * Slot 22, which holds 2130969660, is skipped. INDEX_23 reads the last id, 2130969665.
   */
  public static final int ATTRS_24_INDEX_23 = 23;
  /**
   * A one-element array; only index 0 is valid.
   */
  public static final int[] ATTRS_25 = {2130968629};
  public static final int[] ATTRS_26 = {2130969594, 2130969663};
  /**
   * Thirteen ids with a single constant, INDEX_3. Other slots must be read by literal position.
   */
  public static final int[] ATTRS_27 = {16843071, 16843072, 2130968749, 2130968750, 2130968751, 2130968753,
    2130968754, 2130968755, 2130968922, 2130968923, 2130968925, 2130968926, 2130968928};
  /**
   * INDEX_3 reads 2130968750, after 16843071, 16843072 and 2130968749 at slots 0 to 2. ATTRS_3's
   * lone id is slot 0 here.
   */
  public static final int ATTRS_27_INDEX_3 = 3;
  /**
   * Eleven ids running 2130968757 to 2130968767 without gaps, with only INDEX_0 named.
   */
  public static final int[] ATTRS_28 = {2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762,
    2130968763, 2130968764, 2130968765, 2130968766, 2130968767};
  /**
   * INDEX_0 reads 2130968757, the smallest id in this array.
   */
  public static final int ATTRS_28_INDEX_0 = 0;
  /**
   * Four ids; slot 0 holds 16843016, and the constants-free list is read by literal index.
   */
  public static final int[] ATTRS_29 = {16843016, 2130968772, 2130968773, 2130968774};
  /**
   * Forty-two ids. The constants cover 0 to 37 and 39 to 41, so slot 38 is the only unnamed
   * position.
   */
  public static final int[] ATTRS_30 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
    2130968778, 2130968779, 2130968783, 2130968784, 2130968787, 2130968788, 2130968789, 2130968791, 2130968792,
    2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968802, 2130968803, 2130968804, 2130968806,
    2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130969044, 2130969174,
    2130969190, 2130969195, 2130969613, 2130969652, 2130969660, 2130969671, 2130969855, 2130969870};
  /**
   * INDEX_0 reads 16842804, and the constants through INDEX_37 follow the list one slot at a time.
   */
  public static final int ATTRS_30_INDEX_0 = 0;
  public static final int ATTRS_30_INDEX_1 = 1;
  public static final int ATTRS_30_INDEX_2 = 2;
  public static final int ATTRS_30_INDEX_3 = 3;
  public static final int ATTRS_30_INDEX_4 = 4;
  public static final int ATTRS_30_INDEX_5 = 5;
  public static final int ATTRS_30_INDEX_6 = 6;
  public static final int ATTRS_30_INDEX_7 = 7;
  public static final int ATTRS_30_INDEX_8 = 8;
  public static final int ATTRS_30_INDEX_9 = 9;
  public static final int ATTRS_30_INDEX_10 = 10;
  public static final int ATTRS_30_INDEX_11 = 11;
  public static final int ATTRS_30_INDEX_12 = 12;
  public static final int ATTRS_30_INDEX_13 = 13;
  public static final int ATTRS_30_INDEX_14 = 14;
  public static final int ATTRS_30_INDEX_15 = 15;
  public static final int ATTRS_30_INDEX_16 = 16;
  public static final int ATTRS_30_INDEX_17 = 17;
  public static final int ATTRS_30_INDEX_18 = 18;
  public static final int ATTRS_30_INDEX_19 = 19;
  public static final int ATTRS_30_INDEX_20 = 20;
  public static final int ATTRS_30_INDEX_21 = 21;
  public static final int ATTRS_30_INDEX_22 = 22;
  public static final int ATTRS_30_INDEX_23 = 23;
  public static final int ATTRS_30_INDEX_24 = 24;
  public static final int ATTRS_30_INDEX_25 = 25;
  public static final int ATTRS_30_INDEX_26 = 26;
  public static final int ATTRS_30_INDEX_27 = 27;
  public static final int ATTRS_30_INDEX_28 = 28;
  public static final int ATTRS_30_INDEX_29 = 29;
  public static final int ATTRS_30_INDEX_30 = 30;
  public static final int ATTRS_30_INDEX_31 = 31;
  public static final int ATTRS_30_INDEX_32 = 32;
  public static final int ATTRS_30_INDEX_33 = 33;
  public static final int ATTRS_30_INDEX_34 = 34;
  public static final int ATTRS_30_INDEX_35 = 35;
  public static final int ATTRS_30_INDEX_36 = 36;
  public static final int ATTRS_30_INDEX_37 = 37;
  /**
   * Slot 38, which holds 2130969660, has no constant. INDEX_39 reads 2130969671, and INDEX_41
   * reads the last id, 2130969870.
   */
  public static final int ATTRS_30_INDEX_39 = 39;
  public static final int ATTRS_30_INDEX_40 = 40;
  public static final int ATTRS_30_INDEX_41 = 41;
  /**
   * Seven ids without constants. 2130969649 is at slot 4 here but at slot 2 in ATTRS_76, where
   * ATTRS_76_INDEX_2 names it.
   */
  public static final int[] ATTRS_31 = {2130968777, 2130968798, 2130968799, 2130968800, 2130969649, 2130969702,
    2130969704};
  /**
   * Three ids, each with a constant from INDEX_0 to INDEX_2.
   */
  public static final int[] ATTRS_32 = {2130969211, 2130969213, 2130969214};
  public static final int ATTRS_32_INDEX_0 = 0;
  public static final int ATTRS_32_INDEX_1 = 1;
  public static final int ATTRS_32_INDEX_2 = 2;
  /**
   * Two ids, both named; INDEX_1 reads 2130968822.
   */
  public static final int[] ATTRS_33 = {2130968819, 2130968822};
  public static final int ATTRS_33_INDEX_0 = 0;
  public static final int ATTRS_33_INDEX_1 = 1;
  /**
   * Three ids, all named. 2130969412 is at INDEX_1 here and is the only entry of ATTRS_108, where
   * it is INDEX_0.
   */
  public static final int[] ATTRS_34 = {2130968820, 2130969412, 2130969650};
  public static final int ATTRS_34_INDEX_0 = 0;
  public static final int ATTRS_34_INDEX_1 = 1;
  public static final int ATTRS_34_INDEX_2 = 2;
  /**
   * Twenty-four ids with no index constants; the last, 2130969922, is at slot 23.
   */
  public static final int[] ATTRS_35 = {2130968834, 2130968835, 2130968836, 2130968929, 2130969060, 2130969061,
    2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969075, 2130969145, 2130969437,
    2130969620, 2130969622, 2130969746, 2130969906, 2130969908, 2130969909, 2130969916, 2130969919, 2130969922};
  public static final int[] ATTRS_36 = {2130969275, 2130969276};
  /**
   * Five ids, three below and two above 2130968000, and no constants; slot 3 holds 2130968630.
   */
  public static final int[] ATTRS_37 = {16843173, 16843551, 16844359, 2130968630, 2130969259};
  /**
   * The first two ids match ATTRS_80, but slot 2 holds 2130968747 here and 2130968739 there, so
   * indexes agree only for slots 0 and 1.
   */
  public static final int[] ATTRS_38 = {16843015, 2130968737, 2130968747, 2130968748};
  /**
   * Long array with no constants. It shares a run of ids from 2130969277 to 2130969332 with
   * ATTRS_40, ATTRS_42 and ATTRS_67, but the arrays differ in what they leave out and what comes
   * before the run, so a slot counted in one does not carry over to another.
   */
  public static final int[] ATTRS_39 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
    16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555,
    16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968634,
    2130968637, 2130968691, 2130968692, 2130968693, 2130968770, 2130968911, 2130968912, 2130969003, 2130969113,
    2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122,
    2130969123, 2130969124, 2130969125, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969164,
    2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285,
    2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294,
    2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303,
    2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312,
    2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321,
    2130969322, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331,
    2130969332, 2130969336, 2130969349, 2130969498, 2130969499, 2130969546, 2130969554, 2130969565, 2130969589,
    2130969590, 2130969591, 2130969949, 2130969951, 2130969953, 2130969981};
  /**
   * Also has no constants. Its leading ids differ from ATTRS_39 (16842965 to 16842969 are here),
   * so the shared run starts at a later slot.
   */
  public static final int[] ATTRS_40 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972,
    16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072,
    16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968691, 2130968692, 2130968693,
    2130968770, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968908, 2130968911, 2130968912,
    2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121,
    2130969122, 2130969123, 2130969124, 2130969125, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131,
    2130969164, 2130969268, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283,
    2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292,
    2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301,
    2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310,
    2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319,
    2130969320, 2130969321, 2130969322, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329,
    2130969330, 2130969331, 2130969332, 2130969336, 2130969344, 2130969349};
  public static final int[] ATTRS_41 = {2130968914, 2130969559};
  /**
   * Lacks 2130969295 and 2130969318, which ATTRS_39 holds. Every id after each gap sits one or two
   * slots earlier than a count based on ATTRS_39 would give.
   */
  public static final int[] ATTRS_42 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
    16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553,
    16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
    2130968634, 2130968637, 2130968691, 2130968692, 2130968693, 2130968770, 2130968907, 2130968911, 2130968912,
    2130968981, 2130969003, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119,
    2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969127, 2130969128, 2130969129,
    2130969130, 2130969131, 2130969164, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282,
    2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291,
    2130969292, 2130969293, 2130969294, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301,
    2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310,
    2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969319, 2130969320,
    2130969321, 2130969322, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330,
    2130969331, 2130969332, 2130969336, 2130969349, 2130969498, 2130969499, 2130969546, 2130969554, 2130969565,
    2130969591, 2130969734, 2130969951, 2130969953};
  public static final int[] ATTRS_43 = {2130969258, 2130969744};
  /**
   * Seven ids; slot 0 is the same id as ATTRS_2's single entry.
   */
  public static final int[] ATTRS_44 = {16842931, 2130969271, 2130969272, 2130969274, 2130969323, 2130969334,
    2130969335};
  public static final int[] ATTRS_45 = {2130968646, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961,
    2130968962, 2130968964, 2130968965, 2130968966, 2130969445};
  public static final int[] ATTRS_46 = {2130968643, 2130968644, 2130968688, 2130968842, 2130969008, 2130969150,
    2130969711, 2130969876};
  /**
   * A one-element array holding 2130969026, so index 0 reads the id that ATTRS_11_INDEX_3 names in
   * ATTRS_11.
   */
  public static final int[] ATTRS_47 = {2130969026};
  /**
   * Seven ids; 2130969026 is at slot 1 here.
   */
  public static final int[] ATTRS_48 = {2130968833, 2130969026, 2130969068, 2130969069, 2130969174, 2130969671,
    2130969685};
  /**
   * Two ids, both named. 2130968695 at INDEX_0 is also the only entry of ATTRS_51.
   */
  public static final int[] ATTRS_49 = {2130968695, 2130968696};
  public static final int ATTRS_49_INDEX_0 = 0;
  public static final int ATTRS_49_INDEX_1 = 1;
  /**
   * Seventeen ids. The constants cover 0 to 12 plus 15 and 16, so slots 13 and 14 have none.
   */
  public static final int[] ATTRS_50 = {16842766, 2130968668, 2130968669, 2130968711, 2130969026, 2130969044,
    2130969084, 2130969089, 2130969174, 2130969188, 2130969436, 2130969585, 2130969613, 2130969652, 2130969660,
    2130969671, 2130969962};
  public static final int ATTRS_50_INDEX_0 = 0;
  public static final int ATTRS_50_INDEX_1 = 1;
  public static final int ATTRS_50_INDEX_2 = 2;
  public static final int ATTRS_50_INDEX_3 = 3;
  public static final int ATTRS_50_INDEX_4 = 4;
  public static final int ATTRS_50_INDEX_5 = 5;
  public static final int ATTRS_50_INDEX_6 = 6;
  public static final int ATTRS_50_INDEX_7 = 7;
  public static final int ATTRS_50_INDEX_8 = 8;
  public static final int ATTRS_50_INDEX_9 = 9;
  public static final int ATTRS_50_INDEX_10 = 10;
  public static final int ATTRS_50_INDEX_11 = 11;
  public static final int ATTRS_50_INDEX_12 = 12;
  /**
   * Slots 13 and 14, holding 2130969652 and 2130969660, are skipped. INDEX_15 reads 2130969671,
   * and INDEX_16 reads the last id, 2130969962.
   */
  public static final int ATTRS_50_INDEX_15 = 15;
  public static final int ATTRS_50_INDEX_16 = 16;
  /**
   * One id, the same as ATTRS_49_INDEX_0. INDEX_0 is its only valid slot.
   */
  public static final int[] ATTRS_51 = {2130968695};
  public static final int ATTRS_51_INDEX_0 = 0;
  public static final int[] ATTRS_52 = {2130969245, 2130969355};
  /**
   * Eight ids running 2130969134 to 2130969141 without gaps, so here slot equals id minus
   * 2130969134. That arithmetic holds only for an unbroken run like this.
   */
  public static final int[] ATTRS_53 = {2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139,
    2130969140, 2130969141};
  public static final int[] ATTRS_54 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969132, 2130969142,
    2130969143, 2130969144, 2130969958};
  /**
   * Three ids, all named; INDEX_2 reads 2130969147.
   */
  public static final int[] ATTRS_55 = {16843017, 16843264, 2130969147};
  public static final int ATTRS_55_INDEX_0 = 0;
  public static final int ATTRS_55_INDEX_1 = 1;
  public static final int ATTRS_55_INDEX_2 = 2;
  /**
   * Three ids; 16842961 is at slot 2 here.
   */
  public static final int[] ATTRS_56 = {16842755, 16842960, 16842961};
  /**
   * Same as ATTRS_56 without its middle id, so 16842961 is at slot 1 here, not 2.
   */
  public static final int[] ATTRS_57 = {16842755, 16842961};
  /**
   * Twelve ids without constants.
   */
  public static final int[] ATTRS_58 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
    16843275, 16844048, 16844049, 16844050, 16844051};
  public static final int[] ATTRS_59 = {16843173, 16844052};
  public static final int[] ATTRS_60 = {2130968632, 2130968708, 2130968730, 2130968930, 2130968952, 2130969204,
    2130969205, 2130969206, 2130969207, 2130969528, 2130969615, 2130969616, 2130969617, 2130969984};
  public static final int[] ATTRS_61 = {2130969379, 2130969380, 2130969381, 2130969530, 2130969532, 2130969533,
    2130969535, 2130969537};
  /**
   * Nineteen ids with no constants; slots 0 to 9 hold ids from 16843551 to 16843560.
   */
  public static final int[] ATTRS_62 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
    16843558, 16843559, 16843560, 16843770, 16843840, 2130968956, 2130969149, 2130969498, 2130969500, 2130969949,
    2130969951, 2130969953};
  /**
   * Shares its first 16 ids, in order, with ATTRS_65; after that the two diverge. 2130969986 is at
   * slot 16 here but at slot 17 in ATTRS_65, because ATTRS_65 puts 2130969985 first.
   */
  public static final int[] ATTRS_63 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
    16843560, 16843770, 16843840, 2130968956, 2130969149, 2130969498, 2130969500, 2130969951, 2130969953,
    2130969986, 2130969987, 2130969988, 2130969989, 2130969990};
  public static final int[] ATTRS_64 = {2130968956, 2130969003, 2130969149, 2130969256, 2130969500, 2130969546,
    2130969548, 2130969549, 2130969550, 2130969551, 2130969705, 2130969951};
  /**
   * Twenty-one ids; slot 16 holds 2130969985, which ATTRS_63 does not contain at all.
   */
  public static final int[] ATTRS_65 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
    16843560, 16843770, 16843840, 2130968956, 2130969149, 2130969498, 2130969500, 2130969951, 2130969953,
    2130969985, 2130969986, 2130969987, 2130969988, 2130969989};
  public static final int[] ATTRS_66 = {2130969149, 2130969500, 2130969501, 2130969502, 2130969518, 2130969520,
    2130969521, 2130969955, 2130969956, 2130969957, 2130969978, 2130969979, 2130969980};
  /**
   * Has no constants. Unlike ATTRS_39 it omits 2130969311, so ids after 2130969310 sit one slot
   * earlier than in a list with that id.
   */
  public static final int[] ATTRS_67 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
    16843701, 16843702, 2130968691, 2130968692, 2130968693, 2130968770, 2130968911, 2130968912, 2130969164,
    2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285,
    2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294,
    2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303,
    2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969312, 2130969313,
    2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322,
    2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332,
    2130969336, 2130969349, 2130969435, 2130969440, 2130969447, 2130969451};
  public static final int[] ATTRS_68 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968992, 2130968997,
    2130969441, 2130969669};
  public static final int[] ATTRS_69 = {16842931, 16842996, 16842997, 16843137};
  public static final int[] ATTRS_70 = {2130969208, 2130969212, 2130969945};
  public static final int[] ATTRS_71 = {16843436, 16843437};
  /**
   * Five ids, all named by INDEX_0 to INDEX_4.
   */
  public static final int[] ATTRS_72 = {2130968661, 2130968662, 2130968663, 2130968664, 2130968668};
  public static final int ATTRS_72_INDEX_0 = 0;
  public static final int ATTRS_72_INDEX_1 = 1;
  public static final int ATTRS_72_INDEX_2 = 2;
  public static final int ATTRS_72_INDEX_3 = 3;
  public static final int ATTRS_72_INDEX_4 = 4;
  /**
   * Six ids running 2130969384 to 2130969389 without gaps and no constants.
   */
  public static final int[] ATTRS_73 = {2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389};
  /**
   * Seven ids, all named; INDEX_2 reads 2130969016.
   */
  public static final int[] ATTRS_74 = {16843296, 16843916, 2130969016, 2130969697, 2130969698, 2130969699,
    2130969700};
  public static final int ATTRS_74_INDEX_0 = 0;
  public static final int ATTRS_74_INDEX_1 = 1;
  public static final int ATTRS_74_INDEX_2 = 2;
  public static final int ATTRS_74_INDEX_3 = 3;
  public static final int ATTRS_74_INDEX_4 = 4;
  public static final int ATTRS_74_INDEX_5 = 5;
  public static final int ATTRS_74_INDEX_6 = 6;
  /**
   * Twenty-two ids. The constants cover 0 to 16 and 19 to 21.
   */
  public static final int[] ATTRS_75 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968668,
    2130968669, 2130968940, 2130969026, 2130969189, 2130969191, 2130969192, 2130969193, 2130969196, 2130969197,
    2130969613, 2130969652, 2130969660, 2130969747, 2130969748, 2130969921};
  public static final int ATTRS_75_INDEX_0 = 0;
  public static final int ATTRS_75_INDEX_1 = 1;
  public static final int ATTRS_75_INDEX_2 = 2;
  public static final int ATTRS_75_INDEX_3 = 3;
  public static final int ATTRS_75_INDEX_4 = 4;
  public static final int ATTRS_75_INDEX_5 = 5;
  public static final int ATTRS_75_INDEX_6 = 6;
  public static final int ATTRS_75_INDEX_7 = 7;
  public static final int ATTRS_75_INDEX_8 = 8;
  public static final int ATTRS_75_INDEX_9 = 9;
  public static final int ATTRS_75_INDEX_10 = 10;
  public static final int ATTRS_75_INDEX_11 = 11;
  public static final int ATTRS_75_INDEX_12 = 12;
  public static final int ATTRS_75_INDEX_13 = 13;
  public static final int ATTRS_75_INDEX_14 = 14;
  public static final int ATTRS_75_INDEX_15 = 15;
  public static final int ATTRS_75_INDEX_16 = 16;
  /**
   * Slots 17 and 18, holding 2130969652 and 2130969660, have no constants. INDEX_19 reads
   * 2130969747, and INDEX_21 reads the last id, 2130969921.
   */
  public static final int ATTRS_75_INDEX_19 = 19;
  public static final int ATTRS_75_INDEX_20 = 20;
  public static final int ATTRS_75_INDEX_21 = 21;
  /**
   * Four ids, all named. INDEX_1 reads 2130968776 and INDEX_3 reads 2130969704.
   */
  public static final int[] ATTRS_76 = {16842766, 2130968776, 2130969649, 2130969704};
  public static final int ATTRS_76_INDEX_0 = 0;
  public static final int ATTRS_76_INDEX_1 = 1;
  public static final int ATTRS_76_INDEX_2 = 2;
  public static final int ATTRS_76_INDEX_3 = 3;
  /**
   * Eleven ids. The constants cover 1 to 5 and 7 to 10, so slot 0 (16843277) and slot 6
   * (2130969596) have none.
   */
  public static final int[] ATTRS_77 = {16843277, 2130968668, 2130968967, 2130968968, 2130968969, 2130968970,
    2130969514, 2130969596, 2130970007, 2130970008, 2130970009};
  public static final int ATTRS_77_INDEX_1 = 1;
  public static final int ATTRS_77_INDEX_2 = 2;
  public static final int ATTRS_77_INDEX_3 = 3;
  public static final int ATTRS_77_INDEX_4 = 4;
  public static final int ATTRS_77_INDEX_5 = 5;
  /**
   * INDEX_7 reads 2130970007 and the constants up to INDEX_10 reach the last id, 2130970009.
   */
  public static final int ATTRS_77_INDEX_7 = 7;
  public static final int ATTRS_77_INDEX_8 = 8;
  public static final int ATTRS_77_INDEX_9 = 9;
  public static final int ATTRS_77_INDEX_10 = 10;
  /**
   * Ten ids, each with a constant from INDEX_0 to INDEX_9.
   */
  public static final int[] ATTRS_78 = {16843191, 16843192, 16843193, 16843194, 2130969226, 2130969238, 2130969239,
    2130969246, 2130969247, 2130969252};
  public static final int ATTRS_78_INDEX_0 = 0;
  public static final int ATTRS_78_INDEX_1 = 1;
  public static final int ATTRS_78_INDEX_2 = 2;
  public static final int ATTRS_78_INDEX_3 = 3;
  public static final int ATTRS_78_INDEX_4 = 4;
  public static final int ATTRS_78_INDEX_5 = 5;
  public static final int ATTRS_78_INDEX_6 = 6;
  public static final int ATTRS_78_INDEX_7 = 7;
  public static final int ATTRS_78_INDEX_8 = 8;
  public static final int ATTRS_78_INDEX_9 = 9;
  /**
   * Thirteen ids. The constants cover 0 to 7 plus 11 and 12.
   */
  public static final int[] ATTRS_79 = {16843237, 2130968752, 2130968778, 2130968780, 2130968781, 2130968782,
    2130968783, 2130969613, 2130969652, 2130969660, 2130969738, 2130969747, 2130969748};
  public static final int ATTRS_79_INDEX_0 = 0;
  public static final int ATTRS_79_INDEX_1 = 1;
  public static final int ATTRS_79_INDEX_2 = 2;
  public static final int ATTRS_79_INDEX_3 = 3;
  public static final int ATTRS_79_INDEX_4 = 4;
  public static final int ATTRS_79_INDEX_5 = 5;
  public static final int ATTRS_79_INDEX_6 = 6;
  public static final int ATTRS_79_INDEX_7 = 7;
  /**
   * Slots 8, 9 and 10 hold 2130969652, 2130969660 and 2130969738 and have no constants. INDEX_11
   * reads 2130969747.
   */
  public static final int ATTRS_79_INDEX_11 = 11;
  public static final int ATTRS_79_INDEX_12 = 12;
  /**
   * Eleven ids. The constants cover 0 to 4 and 6 to 10, leaving slot 5 unnamed.
   */
  public static final int[] ATTRS_80 = {16843015, 2130968737, 2130968739, 2130968741, 2130968742, 2130968747,
    2130968768, 2130968785, 2130969047, 2130969054, 2130969964};
  public static final int ATTRS_80_INDEX_0 = 0;
  public static final int ATTRS_80_INDEX_1 = 1;
  public static final int ATTRS_80_INDEX_2 = 2;
  public static final int ATTRS_80_INDEX_3 = 3;
  public static final int ATTRS_80_INDEX_4 = 4;
  /**
   * Slot 5 holds 2130968747, which has no constant here; it is slot 0 of ATTRS_83, where
   * ATTRS_83_INDEX_0 names it. INDEX_10 reads 2130969964.
   */
  public static final int ATTRS_80_INDEX_6 = 6;
  public static final int ATTRS_80_INDEX_7 = 7;
  public static final int ATTRS_80_INDEX_8 = 8;
  public static final int ATTRS_80_INDEX_9 = 9;
  public static final int ATTRS_80_INDEX_10 = 10;
  public static final int[] ATTRS_81 = {2130969739, 2130969740};
  /**
   * Five ids. The constants cover 0 to 3, so slot 4 (2130969266) has no constant.
   */
  public static final int[] ATTRS_82 = {2130968993, 2130968995, 2130968996, 2130968998, 2130969266};
  public static final int ATTRS_82_INDEX_0 = 0;
  public static final int ATTRS_82_INDEX_1 = 1;
  public static final int ATTRS_82_INDEX_2 = 2;
  public static final int ATTRS_82_INDEX_3 = 3;
  /**
   * Two ids, both also in ATTRS_80 at slots 5 and 10. Slot 10 of ATTRS_80 is INDEX_1 here.
   */
  public static final int[] ATTRS_83 = {2130968747, 2130969964};
  public static final int ATTRS_83_INDEX_0 = 0;
  public static final int ATTRS_83_INDEX_1 = 1;
  /**
   * Holds 2130969652 and 2130969660, both named here. 2130969660 has no constant in ATTRS_24, 30,
   * 50, 75, 79, 102, 118 or 133.
   */
  public static final int[] ATTRS_84 = {2130969652, 2130969660};
  public static final int ATTRS_84_INDEX_0 = 0;
  public static final int ATTRS_84_INDEX_1 = 1;
  /**
   * Seven ids, all named; INDEX_4 reads 2130969940.
   */
  public static final int[] ATTRS_85 = {2130969880, 2130969881, 2130969882, 2130969883, 2130969940, 2130969941,
    2130969942};
  public static final int ATTRS_85_INDEX_0 = 0;
  public static final int ATTRS_85_INDEX_1 = 1;
  public static final int ATTRS_85_INDEX_2 = 2;
  public static final int ATTRS_85_INDEX_3 = 3;
  public static final int ATTRS_85_INDEX_4 = 4;
  public static final int ATTRS_85_INDEX_5 = 5;
  public static final int ATTRS_85_INDEX_6 = 6;
  /**
   * Differs from ATTRS_87 only at slot 0, so INDEX_1 and INDEX_2 read the same ids in both arrays.
   */
  public static final int[] ATTRS_86 = {16843958, 16844159, 2130969354};
  public static final int ATTRS_86_INDEX_0 = 0;
  public static final int ATTRS_86_INDEX_1 = 1;
  public static final int ATTRS_86_INDEX_2 = 2;
  /**
   * Slot 0 holds 16842804 here, where ATTRS_86 has 16843958.
   */
  public static final int[] ATTRS_87 = {16842804, 16844159, 2130969354};
  public static final int ATTRS_87_INDEX_0 = 0;
  public static final int ATTRS_87_INDEX_1 = 1;
  public static final int ATTRS_87_INDEX_2 = 2;
  public static final int[] ATTRS_88 = {2130968668, 2130968821, 2130969257};
  /**
   * Five ids, all named by INDEX_0 to INDEX_4.
   */
  public static final int[] ATTRS_89 = {2130969374, 2130969376, 2130969507, 2130969756, 2130969907};
  public static final int ATTRS_89_INDEX_0 = 0;
  public static final int ATTRS_89_INDEX_1 = 1;
  public static final int ATTRS_89_INDEX_2 = 2;
  public static final int ATTRS_89_INDEX_3 = 3;
  public static final int ATTRS_89_INDEX_4 = 4;
  public static final int[] ATTRS_90 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
  /**
   * Twenty-three ids and no constants. It shares five of ATTRS_90's six ids but lacks 16843232, so
   * those positions do not match.
   */
  public static final int[] ATTRS_91 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
    16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968631,
    2130968915, 2130969196, 2130969197, 2130969516, 2130969667, 2130969929};
  public static final int[] ATTRS_92 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
    2130969584, 2130969749};
  public static final int[] ATTRS_93 = {2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457};
  public static final int[] ATTRS_94 = {2130968634, 2130968637, 2130969003, 2130969497, 2130969499, 2130969546,
    2130969589, 2130969590, 2130969591, 2130969951};
  public static final int[] ATTRS_95 = {2130969519, 2130969522};
  public static final int[] ATTRS_96 = {2130968641, 2130968953, 2130969268, 2130969458, 2130969498, 2130969672};
  public static final int[] ATTRS_97 = {2130968971, 2130969269};
  public static final int[] ATTRS_98 = {2130969806, 2130969807, 2130969808};
  public static final int[] ATTRS_99 = {16843093, 16843097, 16843173, 2130969378, 2130969652};
  /**
   * Sixteen ids with no constants; 2130969026 is at slot 2.
   */
  public static final int[] ATTRS_100 = {2130968614, 2130968668, 2130969026, 2130969224, 2130969225, 2130969230,
    2130969231, 2130969235, 2130969236, 2130969237, 2130969249, 2130969250, 2130969251, 2130969252, 2130969263,
    2130969442};
  public static final int[] ATTRS_101 = {2130969167, 2130969233, 2130969444, 2130969530, 2130969535, 2130969537,
    2130969652, 2130969660};
  /**
   * Thirty-six ids. The constants cover 1 to 28 and 31 to 35.
   */
  public static final int[] ATTRS_102 = {16842931, 16842964, 16842973, 16843039, 2130968714, 2130968995,
    2130968996, 2130969014, 2130969026, 2130969167, 2130969225, 2130969227, 2130969229, 2130969230, 2130969231,
    2130969232, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244,
    2130969248, 2130969250, 2130969252, 2130969253, 2130969442, 2130969652, 2130969660, 2130969750, 2130969751,
    2130969752, 2130969753, 2130969930};
  /**
   * Slot 0, which holds 16842931, has no constant; INDEX_1 reads 16842964.
   */
  public static final int ATTRS_102_INDEX_1 = 1;
  public static final int ATTRS_102_INDEX_2 = 2;
  public static final int ATTRS_102_INDEX_3 = 3;
  public static final int ATTRS_102_INDEX_4 = 4;
  public static final int ATTRS_102_INDEX_5 = 5;
  public static final int ATTRS_102_INDEX_6 = 6;
  public static final int ATTRS_102_INDEX_7 = 7;
  public static final int ATTRS_102_INDEX_8 = 8;
  public static final int ATTRS_102_INDEX_9 = 9;
  public static final int ATTRS_102_INDEX_10 = 10;
  public static final int ATTRS_102_INDEX_11 = 11;
  public static final int ATTRS_102_INDEX_12 = 12;
  public static final int ATTRS_102_INDEX_13 = 13;
  public static final int ATTRS_102_INDEX_14 = 14;
  public static final int ATTRS_102_INDEX_15 = 15;
  public static final int ATTRS_102_INDEX_16 = 16;
  public static final int ATTRS_102_INDEX_17 = 17;
  public static final int ATTRS_102_INDEX_18 = 18;
  public static final int ATTRS_102_INDEX_19 = 19;
  public static final int ATTRS_102_INDEX_20 = 20;
  public static final int ATTRS_102_INDEX_21 = 21;
  public static final int ATTRS_102_INDEX_22 = 22;
  public static final int ATTRS_102_INDEX_23 = 23;
  public static final int ATTRS_102_INDEX_24 = 24;
  public static final int ATTRS_102_INDEX_25 = 25;
  public static final int ATTRS_102_INDEX_26 = 26;
  public static final int ATTRS_102_INDEX_27 = 27;
  public static final int ATTRS_102_INDEX_28 = 28;
  /**
   * Slots 29 and 30, holding 2130969652 and 2130969660, are skipped. INDEX_31 reads 2130969750,
   * and INDEX_35 reads the last id, 2130969930.
   */
  public static final int ATTRS_102_INDEX_31 = 31;
  public static final int ATTRS_102_INDEX_32 = 32;
  public static final int ATTRS_102_INDEX_33 = 33;
  public static final int ATTRS_102_INDEX_34 = 34;
  public static final int ATTRS_102_INDEX_35 = 35;
  public static final int[] ATTRS_103 = {2130968817, 2130969805};
  public static final int[] ATTRS_104 = {2130968648, 2130969000, 2130969001, 2130969002, 2130969353, 2130969431,
    2130969439, 2130969503, 2130969512, 2130969524, 2130969614, 2130969719, 2130969720, 2130969721, 2130969722,
    2130969723, 2130969931, 2130969932, 2130969933};
  public static final int[] ATTRS_105 = {16843126, 16843465, 2130969527};
  public static final int[] ATTRS_106 = {2130969735};
  public static final int[] ATTRS_107 = {16842972, 16843551, 2130969311, 2130969498, 2130969981};
  /**
   * One id, named by INDEX_0.
   */
  public static final int[] ATTRS_108 = {2130969412};
  public static final int ATTRS_108_INDEX_0 = 0;
  public static final int[] ATTRS_109 = {2130969449, 2130969973};
  public static final int[] ATTRS_110 = {2130969529, 2130969536};
  /**
   * Twelve ids but only INDEX_0 named, which reads 16842948; slots 1 to 11 need literal positions.
   */
  public static final int[] ATTRS_111 = {16842948, 16842987, 16842993, 2130969090, 2130969091, 2130969092,
    2130969093, 2130969094, 2130969270, 2130969612, 2130969710, 2130969725};
  public static final int ATTRS_111_INDEX_0 = 0;
  /**
   * One id and its INDEX_0.
   */
  public static final int[] ATTRS_112 = {2130969218};
  public static final int ATTRS_112_INDEX_0 = 0;
  /**
   * One id and its INDEX_0.
   */
  public static final int[] ATTRS_113 = {2130968702};
  public static final int ATTRS_113_INDEX_0 = 0;
  public static final int[] ATTRS_114 = {16842804, 16843087, 16843088, 2130968668, 2130968972, 2130968974,
    2130969026, 2130969146, 2130969175, 2130969507, 2130969747, 2130969748, 2130969905};
  /**
   * Twenty-nine ids with no constants.
   */
  public static final int[] ATTRS_115 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364,
    2130968635, 2130968636, 2130968650, 2130968658, 2130968668, 2130968823, 2130968905, 2130968973, 2130969152,
    2130969167, 2130969175, 2130969198, 2130969267, 2130969592, 2130969593, 2130969636, 2130969637, 2130969638,
    2130969754, 2130969763, 2130969963, 2130969983};
  /**
   * Ten ids, all named. The run of ids skips 2130968940, so slot 4 is 2130968939 and slot 5 is
   * 2130968941: slot equals id minus first id only up to slot 4.
   */
  public static final int[] ATTRS_116 = {2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968941,
    2130968942, 2130968943, 2130968944, 2130968945};
  public static final int ATTRS_116_INDEX_0 = 0;
  public static final int ATTRS_116_INDEX_1 = 1;
  public static final int ATTRS_116_INDEX_2 = 2;
  public static final int ATTRS_116_INDEX_3 = 3;
  public static final int ATTRS_116_INDEX_4 = 4;
  public static final int ATTRS_116_INDEX_5 = 5;
  public static final int ATTRS_116_INDEX_6 = 6;
  public static final int ATTRS_116_INDEX_7 = 7;
  public static final int ATTRS_116_INDEX_8 = 8;
  public static final int ATTRS_116_INDEX_9 = 9;
  public static final int[] ATTRS_117 = {2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927,
    2130968928, 2130969652, 2130969660, 2130969747, 2130969748};
  /**
   * Eight ids. The constants cover 2 to 6 only, so slots 0, 1 and 7 have none.
   */
  public static final int[] ATTRS_118 = {16843039, 16843040, 16843840, 2130968668, 2130968697, 2130968934,
    2130969652, 2130969660};
  /**
   * INDEX_2 reads 16843840, and INDEX_6 reads 2130969652. Slot 7, the last, holds 2130969660.
   */
  public static final int ATTRS_118_INDEX_2 = 2;
  public static final int ATTRS_118_INDEX_3 = 3;
  public static final int ATTRS_118_INDEX_4 = 4;
  public static final int ATTRS_118_INDEX_5 = 5;
  public static final int ATTRS_118_INDEX_6 = 6;
  /**
   * Thirty ids. The constants cover 0 and 2 to 29, so only slot 1 has none.
   */
  public static final int[] ATTRS_119 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969165, 2130969166,
    2130969261, 2130969262, 2130969450, 2130969877, 2130969878, 2130969879, 2130969884, 2130969885, 2130969886,
    2130969890, 2130969891, 2130969892, 2130969893, 2130969894, 2130969898, 2130969899, 2130969900, 2130969936,
    2130969937, 2130969938, 2130969943, 2130969944, 2130969945};
  public static final int ATTRS_119_INDEX_0 = 0;
  /**
   * Slot 1, holding 16842788, has no constant; INDEX_2 reads 16843078.
   */
  public static final int ATTRS_119_INDEX_2 = 2;
  public static final int ATTRS_119_INDEX_3 = 3;
  public static final int ATTRS_119_INDEX_4 = 4;
  public static final int ATTRS_119_INDEX_5 = 5;
  public static final int ATTRS_119_INDEX_6 = 6;
  public static final int ATTRS_119_INDEX_7 = 7;
  public static final int ATTRS_119_INDEX_8 = 8;
  public static final int ATTRS_119_INDEX_9 = 9;
  public static final int ATTRS_119_INDEX_10 = 10;
  public static final int ATTRS_119_INDEX_11 = 11;
  public static final int ATTRS_119_INDEX_12 = 12;
  public static final int ATTRS_119_INDEX_13 = 13;
  public static final int ATTRS_119_INDEX_14 = 14;
  public static final int ATTRS_119_INDEX_15 = 15;
  public static final int ATTRS_119_INDEX_16 = 16;
  public static final int ATTRS_119_INDEX_17 = 17;
  public static final int ATTRS_119_INDEX_18 = 18;
  public static final int ATTRS_119_INDEX_19 = 19;
  public static final int ATTRS_119_INDEX_20 = 20;
  public static final int ATTRS_119_INDEX_21 = 21;
  public static final int ATTRS_119_INDEX_22 = 22;
  public static final int ATTRS_119_INDEX_23 = 23;
  public static final int ATTRS_119_INDEX_24 = 24;
  public static final int ATTRS_119_INDEX_25 = 25;
  public static final int ATTRS_119_INDEX_26 = 26;
  public static final int ATTRS_119_INDEX_27 = 27;
  public static final int ATTRS_119_INDEX_28 = 28;
  /**
   * INDEX_29 is length minus 1 and reads the last id, 2130969945.
   */
  public static final int ATTRS_119_INDEX_29 = 29;
  public static final int[] ATTRS_120 = {2130969707, 2130969708, 2130969709};
  /**
   * Ten ids, each named by INDEX_0 to INDEX_9.
   */
  public static final int[] ATTRS_121 = {16843039, 2130968612, 2130968638, 2130968665, 2130968668, 2130968669,
    2130969026, 2130969432, 2130969652, 2130969660};
  public static final int ATTRS_121_INDEX_0 = 0;
  public static final int ATTRS_121_INDEX_1 = 1;
  public static final int ATTRS_121_INDEX_2 = 2;
  public static final int ATTRS_121_INDEX_3 = 3;
  public static final int ATTRS_121_INDEX_4 = 4;
  public static final int ATTRS_121_INDEX_5 = 5;
  public static final int ATTRS_121_INDEX_6 = 6;
  public static final int ATTRS_121_INDEX_7 = 7;
  public static final int ATTRS_121_INDEX_8 = 8;
  public static final int ATTRS_121_INDEX_9 = 9;
  public static final int[] ATTRS_122 = {16842930, 16843126, 16843131, 16843362, 2130969568};
  public static final int[] ATTRS_123 = {16842960, 2130968913};
  /**
   * Equal element for element to ATTRS_8, but a separate array object.
   */
  public static final int[] ATTRS_124 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
  /**
   * One id; the same id is at slot 1 of ATTRS_9 and slot 0 of ATTRS_10.
   */
  public static final int[] ATTRS_125 = {16843161};
  public static final int[] ATTRS_126 = {2130968975};
  public static final int[] ATTRS_127 = {16843044, 16843045, 16843074, 2130969674, 2130969718, 2130969768,
    2130969769, 2130969773, 2130969887, 2130969888, 2130969889, 2130969935, 2130969947, 2130969948};
  /**
   * One id, 2130969964, which also closes ATTRS_80 and ATTRS_83.
   */
  public static final int[] ATTRS_128 = {2130969964};
  public static final int[] ATTRS_129 = {16842754, 16842994, 16843087};
  /**
   * Twenty-seven ids, all named. The run skips 2130969798 and 2130969801, so slots past 21 no
   * longer equal id minus 2130969776.
   */
  public static final int[] ATTRS_130 = {2130969776, 2130969777, 2130969778, 2130969779, 2130969780, 2130969781,
    2130969782, 2130969783, 2130969784, 2130969785, 2130969786, 2130969787, 2130969788, 2130969789, 2130969790,
    2130969791, 2130969792, 2130969793, 2130969794, 2130969795, 2130969796, 2130969797, 2130969799, 2130969800,
    2130969802, 2130969803, 2130969804};
  public static final int ATTRS_130_INDEX_0 = 0;
  public static final int ATTRS_130_INDEX_1 = 1;
  public static final int ATTRS_130_INDEX_2 = 2;
  public static final int ATTRS_130_INDEX_3 = 3;
  public static final int ATTRS_130_INDEX_4 = 4;
  public static final int ATTRS_130_INDEX_5 = 5;
  public static final int ATTRS_130_INDEX_6 = 6;
  public static final int ATTRS_130_INDEX_7 = 7;
  public static final int ATTRS_130_INDEX_8 = 8;
  public static final int ATTRS_130_INDEX_9 = 9;
  public static final int ATTRS_130_INDEX_10 = 10;
  public static final int ATTRS_130_INDEX_11 = 11;
  public static final int ATTRS_130_INDEX_12 = 12;
  public static final int ATTRS_130_INDEX_13 = 13;
  public static final int ATTRS_130_INDEX_14 = 14;
  public static final int ATTRS_130_INDEX_15 = 15;
  public static final int ATTRS_130_INDEX_16 = 16;
  public static final int ATTRS_130_INDEX_17 = 17;
  public static final int ATTRS_130_INDEX_18 = 18;
  public static final int ATTRS_130_INDEX_19 = 19;
  public static final int ATTRS_130_INDEX_20 = 20;
  public static final int ATTRS_130_INDEX_21 = 21;
  /**
   * INDEX_22 reads 2130969799, not 2130969798, because of the first skip in the run.
   */
  public static final int ATTRS_130_INDEX_22 = 22;
  public static final int ATTRS_130_INDEX_23 = 23;
  public static final int ATTRS_130_INDEX_24 = 24;
  public static final int ATTRS_130_INDEX_25 = 25;
  public static final int ATTRS_130_INDEX_26 = 26;
  /**
   * Sixteen ids. The constants cover 0 to 10, 12 and 14, so slots 11, 13 and 15 have none.
   */
  public static final int[] ATTRS_131 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
    16843106, 16843107, 16843108, 16843692, 16844165, 2130969133, 2130969143, 2130969809, 2130969865};
  public static final int ATTRS_131_INDEX_0 = 0;
  public static final int ATTRS_131_INDEX_1 = 1;
  public static final int ATTRS_131_INDEX_2 = 2;
  public static final int ATTRS_131_INDEX_3 = 3;
  public static final int ATTRS_131_INDEX_4 = 4;
  public static final int ATTRS_131_INDEX_5 = 5;
  public static final int ATTRS_131_INDEX_6 = 6;
  public static final int ATTRS_131_INDEX_7 = 7;
  public static final int ATTRS_131_INDEX_8 = 8;
  public static final int ATTRS_131_INDEX_9 = 9;
  public static final int ATTRS_131_INDEX_10 = 10;
  /**
   * INDEX_12 reads 2130969133 and INDEX_14 reads 2130969809. The unnamed slots 11, 13 and 15 hold
   * 16844165, 2130969143 and 2130969865.
   */
  public static final int ATTRS_131_INDEX_12 = 12;
  public static final int ATTRS_131_INDEX_14 = 14;
  public static final int[] ATTRS_132 = {2130969860};
  public static final int ATTRS_132_INDEX_0 = 0;
  /**
   * Seventy-four ids. The constants cover 0 to 61 and 64 to 73.
   */
  public static final int[] ATTRS_133 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
    2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727,
    2130968728, 2130968729, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968954,
    2130968955, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041,
    2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969055, 2130969056, 2130969059,
    2130969169, 2130969170, 2130969171, 2130969172, 2130969180, 2130969181, 2130969182, 2130969183, 2130969541,
    2130969542, 2130969543, 2130969544, 2130969545, 2130969556, 2130969557, 2130969558, 2130969581, 2130969582,
    2130969583, 2130969652, 2130969660, 2130969727, 2130969728, 2130969729, 2130969730, 2130969731, 2130969732,
    2130969733, 2130969760, 2130969761, 2130969762};
  public static final int ATTRS_133_INDEX_0 = 0;
  public static final int ATTRS_133_INDEX_1 = 1;
  public static final int ATTRS_133_INDEX_2 = 2;
  public static final int ATTRS_133_INDEX_3 = 3;
  public static final int ATTRS_133_INDEX_4 = 4;
  public static final int ATTRS_133_INDEX_5 = 5;
  public static final int ATTRS_133_INDEX_6 = 6;
  public static final int ATTRS_133_INDEX_7 = 7;
  public static final int ATTRS_133_INDEX_8 = 8;
  public static final int ATTRS_133_INDEX_9 = 9;
  public static final int ATTRS_133_INDEX_10 = 10;
  public static final int ATTRS_133_INDEX_11 = 11;
  public static final int ATTRS_133_INDEX_12 = 12;
  public static final int ATTRS_133_INDEX_13 = 13;
  public static final int ATTRS_133_INDEX_14 = 14;
  public static final int ATTRS_133_INDEX_15 = 15;
  public static final int ATTRS_133_INDEX_16 = 16;
  public static final int ATTRS_133_INDEX_17 = 17;
  public static final int ATTRS_133_INDEX_18 = 18;
  public static final int ATTRS_133_INDEX_19 = 19;
  public static final int ATTRS_133_INDEX_20 = 20;
  public static final int ATTRS_133_INDEX_21 = 21;
  public static final int ATTRS_133_INDEX_22 = 22;
  public static final int ATTRS_133_INDEX_23 = 23;
  public static final int ATTRS_133_INDEX_24 = 24;
  public static final int ATTRS_133_INDEX_25 = 25;
  public static final int ATTRS_133_INDEX_26 = 26;
  public static final int ATTRS_133_INDEX_27 = 27;
  public static final int ATTRS_133_INDEX_28 = 28;
  public static final int ATTRS_133_INDEX_29 = 29;
  public static final int ATTRS_133_INDEX_30 = 30;
  public static final int ATTRS_133_INDEX_31 = 31;
  public static final int ATTRS_133_INDEX_32 = 32;
  public static final int ATTRS_133_INDEX_33 = 33;
  public static final int ATTRS_133_INDEX_34 = 34;
  public static final int ATTRS_133_INDEX_35 = 35;
  public static final int ATTRS_133_INDEX_36 = 36;
  public static final int ATTRS_133_INDEX_37 = 37;
  public static final int ATTRS_133_INDEX_38 = 38;
  public static final int ATTRS_133_INDEX_39 = 39;
  public static final int ATTRS_133_INDEX_40 = 40;
  public static final int ATTRS_133_INDEX_41 = 41;
  public static final int ATTRS_133_INDEX_42 = 42;
  public static final int ATTRS_133_INDEX_43 = 43;
  public static final int ATTRS_133_INDEX_44 = 44;
  public static final int ATTRS_133_INDEX_45 = 45;
  public static final int ATTRS_133_INDEX_46 = 46;
  public static final int ATTRS_133_INDEX_47 = 47;
  public static final int ATTRS_133_INDEX_48 = 48;
  public static final int ATTRS_133_INDEX_49 = 49;
  public static final int ATTRS_133_INDEX_50 = 50;
  public static final int ATTRS_133_INDEX_51 = 51;
  public static final int ATTRS_133_INDEX_52 = 52;
  public static final int ATTRS_133_INDEX_53 = 53;
  public static final int ATTRS_133_INDEX_54 = 54;
  public static final int ATTRS_133_INDEX_55 = 55;
  public static final int ATTRS_133_INDEX_56 = 56;
  public static final int ATTRS_133_INDEX_57 = 57;
  public static final int ATTRS_133_INDEX_58 = 58;
  public static final int ATTRS_133_INDEX_59 = 59;
  public static final int ATTRS_133_INDEX_60 = 60;
  public static final int ATTRS_133_INDEX_61 = 61;
  /**
   * Slots 62 and 63 hold 2130969652 and 2130969660 and have no constants. INDEX_64 reads
   * 2130969727, and INDEX_73 reads the last id, 2130969762.
   */
  public static final int ATTRS_133_INDEX_64 = 64;
  public static final int ATTRS_133_INDEX_65 = 65;
  public static final int ATTRS_133_INDEX_66 = 66;
  public static final int ATTRS_133_INDEX_67 = 67;
  public static final int ATTRS_133_INDEX_68 = 68;
  public static final int ATTRS_133_INDEX_69 = 69;
  public static final int ATTRS_133_INDEX_70 = 70;
  public static final int ATTRS_133_INDEX_71 = 71;
  public static final int ATTRS_133_INDEX_72 = 72;
  public static final int ATTRS_133_INDEX_73 = 73;
  /**
   * Three ids, all named; slot 0 is 16842804.
   */
  public static final int[] ATTRS_134 = {16842804, 2130969042, 2130969043};
  public static final int ATTRS_134_INDEX_0 = 0;
  public static final int ATTRS_134_INDEX_1 = 1;
  public static final int ATTRS_134_INDEX_2 = 2;
  /**
   * Thirty ids with no constants. 2130968916 to 2130968921 sit at slots 5 to 10 here but at slots
   * 3 to 8 in ATTRS_1.
   */
  public static final int[] ATTRS_135 = {16842927, 16843072, 2130968738, 2130968831, 2130968832, 2130968916,
    2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130969373, 2130969375, 2130969433, 2130969442,
    2130969505, 2130969506, 2130969568, 2130969755, 2130969757, 2130969758, 2130969906, 2130969910, 2130969911,
    2130969912, 2130969913, 2130969914, 2130969915, 2130969917, 2130969918};
  /**
   * Nine ids, all named by INDEX_0 to INDEX_8.
   */
  public static final int[] ATTRS_136 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
    2130968668, 2130969670};
  public static final int ATTRS_136_INDEX_0 = 0;
  public static final int ATTRS_136_INDEX_1 = 1;
  public static final int ATTRS_136_INDEX_2 = 2;
  public static final int ATTRS_136_INDEX_3 = 3;
  public static final int ATTRS_136_INDEX_4 = 4;
  public static final int ATTRS_136_INDEX_5 = 5;
  public static final int ATTRS_136_INDEX_6 = 6;
  public static final int ATTRS_136_INDEX_7 = 7;
  public static final int ATTRS_136_INDEX_8 = 8;
  /**
   * Twelve ids with no constants; slot 0 is 16843552.
   */
  public static final int[] ATTRS_137 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
    16843559, 16843560, 16843770, 16843840, 2130969949};
  public static final int[] ATTRS_138 = {16842960, 2130968656, 2130968909, 2130968910, 2130969020, 2130969269,
    2130969495, 2130969546, 2130969726, 2130969950, 2130969952};
  public static final int[] ATTRS_139 = {2130968913, 2130969605, 2130969606, 2130969607, 2130969608};
  public static final int[] ATTRS_140 = {16842752, 16842970, 2130969531, 2130969534, 2130969875};
  public static final int[] ATTRS_141 = {16842964, 2130968668, 2130968669};
  /**
   * One id, 16842948, which is also slot 0 of ATTRS_39, 40, 42, 67 and 111, and slot 1 of
   * ATTRS_68.
   */
  public static final int[] ATTRS_142 = {16842948};
  /**
   * Three ids without constants; 16842960 at slot 0 also appears in several other arrays at other
   * slots.
   */
  public static final int[] ATTRS_143 = {16842960, 16842994, 16842995};
}
