/*
 * Holds fixed tables of integer ids, each in a public static final int array, beside plain int
 * constants that are positions into such arrays rather than ids. No code here runs. A reader takes
 * an array, hands it to an attribute lookup, and reads the results by position with an index
 * constant, so an array's order and the constants used on it must agree. Everything is global
 * static state shared by every caller, built once when the class initializes. The last two fields
 * forward two entries of the generated R class.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

// Styleable attribute id arrays and the attribute index constants used with them.
@SuppressWarnings("all")
public final class ResourceIds {
    /**
     * Each int constant here has a literal initializer, so it is a compile-time constant that
     * javac copies into every class that reads it. After one changes, every user must be
     * recompiled or it keeps the old number. constA0 through constZ0 rise by one, from 8 to 33.
     */
    public static final int constA0 = 8;
    public static final int constA1 = 1;
    public static final int constA2 = 1;
    public static final int constA3 = 0;
    public static final int constA4 = 5;
    public static final int constA6 = 35;
    /**
     * final fixes only the array reference; elements can still be overwritten, and since every
     * reader shares this one object, a write would change the ids seen everywhere. idsa holds 29
     * ids, so its valid positions are 0 to 28; 2130903430, for example, sits at position 12.
     */
    public static final int[] idsa = { 2130903117, 2130903124, 2130903125,
        2130903321, 2130903322, 2130903323, 2130903324, 2130903325,
        2130903326, 2130903365, 2130903387, 2130903388, 2130903430,
        2130903551, 2130903558, 2130903564, 2130903565, 2130903569,
        2130903588, 2130903613, 2130903753, 2130903858, 2130903916,
        2130903925, 2130903926, 2130904118, 2130904122, 2130904251,
        2130904264 };
    public static final int constB0 = 9;
    public static final int constB2 = 2;
    public static final int constB3 = 1;
    public static final int constB4 = 6;
    public static final int constB5 = 0;
    /**
     * constA6 through constV6 rise by one from 35 to 56. They carry on directly from consta6
     * through constz6, which run 9 to 34, so the two groups together form one unbroken count.
     */
    public static final int constB6 = 36;
    /**
     * A one-entry array allows only position 0. Reading idsb at any other position throws
     * ArrayIndexOutOfBoundsException, and a position valid for a longer array does not carry over.
     */
    public static final int[] idsb =
        { 16842931 };
    public static final int constC0 = 10;
    public static final int constC2 = 3;
    public static final int constC4 = 7;
    public static final int constC5 = 1;
    public static final int constC6 = 37;
    /**
     * Its only id, 16843071, also opens idsq0 and appears in idsD1. The id is shared, but each
     * array gives it its own position: 0 here and in idsq0, 11 in idsD1.
     */
    public static final int[] idsc =
        { 16843071 };
    public static final int constD0 = 11;
    public static final int constD2 = 4;
    public static final int constD3 = 0;
    public static final int constD4 = 8;
    public static final int constD5 = 2;
    public static final int constD6 = 38;
    /**
     * An empty array has length 0, so no index is valid and any read such as idsd[0] throws
     * ArrayIndexOutOfBoundsException; code handed this array must not index into it.
     */
    public static final int[] idsd =
        {  };
    /**
     * constE through constP count 0 to 11, one apart. Equal values such as constE = 0 and constB5
     * = 0 name the same slot only when applied to the same array, since every array numbers its
     * entries from 0.
     */
    public static final int constE = 0;
    public static final int constE0 = 12;
    public static final int constE2 = 5;
    public static final int constE3 = 1;
    public static final int constE4 = 9;
    public static final int constE5 = 3;
    public static final int constE6 = 39;
    /**
     * Shares ids with idsa at shifted positions. 2130903117 and 2130903124 sit at 0 and 1 in both,
     * but 2130903551 is at 3 here and at 13 in idsa. An index meant for one array therefore reads
     * a different id in the other.
     */
    public static final int[] idse = { 2130903117, 2130903124, 2130903259,
        2130903551, 2130904122, 2130904264 };
    public static final int constF = 1;
    public static final int constF0 = 13;
    public static final int constF2 = 6;
    public static final int constF3 = 2;
    public static final int constF5 = 4;
    public static final int constF6 = 40;
    /**
     * Two entries, at positions 0 and 1. Inserting a new id ahead of 2130903594 would move that id
     * from 1 to 2, and every reader still using 1 would then get the new id instead.
     */
    public static final int[] idsf =
        { 2130903456, 2130903594 };
    public static final int constG = 2;
    public static final int constG0 = 14;
    public static final int constG2 = 7;
    public static final int constG5 = 5;
    public static final int constG6 = 41;
    /**
     * Every array here lists its ids in ascending order, as here where 16842994 precedes the
     * 2130903178 run; Android attribute lookups expect requested ids sorted that way. A new id
     * goes in at its sorted place, which shifts every later entry's position and so any index
     * constant that refers to one.
     */
    public static final int[] idsg = { 16842994, 2130903178, 2130903179,
        2130903740, 2130903741, 2130903853, 2130904009, 2130904013 };
    public static final int constH = 3;
    public static final int constH0 = 15;
    public static final int constH2 = 8;
    public static final int constH3 = 0;
    public static final int constH5 = 6;
    public static final int constH6 = 42;
    /**
     * Holds the same six ids in the same order as idsT4, but as a separate array object. idsh ==
     * idsT4 is false, and overwriting an element of one leaves the other unchanged.
     */
    public static final int[] idsh =
        { 16843036, 16843156, 16843157,
        16843158, 16843532, 16843533 };
    public static final int constI = 4;
    public static final int constI0 = 16;
    public static final int constI2 = 9;
    public static final int constI3 = 1;
    public static final int constI5 = 7;
    public static final int constI6 = 43;
    /**
     * 16843161 appears at position 1 here, at 0 in idsj, and as the only entry of idsU4, so one id
     * takes a different index in each array.
     */
    public static final int[] idsi = { 16842960, 16843161 };
    public static final int constJ = 5;
    public static final int constJ0 = 17;
    public static final int constJ2 = 10;
    public static final int constJ3 = 2;
    /**
     * The 4 suffix restarts here. constJ4 through constQ4 count 0 to 7, while constA4 through
     * constE4 ran 5 to 9, so a shared suffix does not mean one counting run.
     */
    public static final int constJ4 = 0;
    public static final int constJ5 = 8;
    public static final int constJ6 = 44;
    public static final int[] idsj =
        { 16843161, 16843849, 16843850, 16843851 };
    public static final int constK = 6;
    public static final int constK0 = 18;
    public static final int constK2 = 11;
    public static final int constK4 = 1;
    public static final int constK5 = 9;
    public static final int constK6 = 45;
    /**
     * Eight entries. 2130903430 sits at position 3 here, against 12 in idsa and 1 in idsR, so no
     * single index reads it from all three.
     */
    public static final int[] idsk =
        { 16842964, 16843919, 16844096, 2130903430, 2130903457, 2130903730, 2130903731, 2130904108 };
    public static final int constL = 7;
    public static final int constL0 = 19;
    public static final int constL2 = 12;
    /**
     * The 3 suffix restarts at 0 several times: constH3 = 0, constI3 = 1, constJ3 = 2, then
     * constL3 = 0 and constM3 = 1. Check a constant's number before reusing it, not its name.
     */
    public static final int constL3 = 0;
    public static final int constL4 = 2;
    public static final int constL5 = 10;
    public static final int constL6 = 46;
    public static final int[] idst = { 2130904102, 2130904103, 2130904105, 2130904106 };
    public static final int constM = 8;
    public static final int constM0 = 20;
    public static final int constM2 = 13;
    public static final int constM3 = 1;
    public static final int constM4 = 3;
    public static final int constM5 = 12;
    public static final int constM6 = 47;
    public static final int[] idsu = { 2130903721, 2130903722, 2130903723 };
    public static final int constN = 9;
    public static final int constN0 = 21;
    public static final int constN2 = 14;
    public static final int constN4 = 4;
    public static final int constN5 = 14;
    public static final int constN6 = 48;
    public static final int[] idsy = { 16843033, 2130904036, 2130904249, 2130904250 };
    public static final int constO = 10;
    public static final int constO0 = 22;
    public static final int constO1 = 0;
    public static final int constO2 = 15;
    public static final int constO3 = 0;
    public static final int constO4 = 5;
    public static final int constO6 = 49;
    public static final int[] idsz =
        { 16843074, 2130904245, 2130904246, 2130904247 };
    public static final int constP = 11;
    public static final int constP0 = 23;
    public static final int constP1 = 1;
    public static final int constP2 = 16;
    public static final int constP3 = 1;
    public static final int constP4 = 6;
    public static final int constP5 = 0;
    public static final int constP6 = 50;
    /**
     * Seven entries, positions 0 to 6. Its first id, 16842804, also opens idsB, idsr0, idsG3,
     * idse7 and idsj7, so index 0 reads that id in all six arrays.
     */
    public static final int[] idsA = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
    public static final int constQ0 = 24;
    public static final int constQ2 = 19;
    public static final int constQ3 = 2;
    public static final int constQ4 = 7;
    public static final int constQ6 = 51;
    /**
     * 22 entries, positions 0 to 21. 2130903538 is at 17 here but at 13 in idsA5 and 7 in idsX1,
     * although idsA5 ends with the same four ids as this array.
     */
    public static final int[] idsB = { 16842804, 2130903110, 2130903111,
        2130903112, 2130903113, 2130903114, 2130903403, 2130903406,
        2130903407, 2130903410, 2130903414, 2130903415, 2130903416,
        2130903417, 2130903434, 2130903488, 2130903529, 2130903538,
        2130903640, 2130903733, 2130904166, 2130904221 };
    public static final int constR0 = 25;
    public static final int constR2 = 20;
    public static final int constR3 = 3;
    public static final int constR5 = 0;
    public static final int constR6 = 52;
    /**
     * By far the longest array in this group. Because its entries are positional, adding or
     * removing one anywhere shifts every later position, and any index constant aimed past that
     * point has to move by the same amount.
     */
    public static final int[] idsC =
        { 16842839, 16842926,
        2130903048, 2130903049, 2130903050, 2130903051,
        2130903052, 2130903053, 2130903054, 2130903055,
        2130903056, 2130903057, 2130903058, 2130903059,
        2130903060, 2130903062, 2130903063, 2130903064,
        2130903065, 2130903066, 2130903067, 2130903068,
        2130903069, 2130903070, 2130903071, 2130903072,
        2130903073, 2130903074, 2130903075, 2130903076,
        2130903077, 2130903078, 2130903079, 2130903080,
        2130903085, 2130903087, 2130903088, 2130903089,
        2130903090, 2130903109, 2130903153, 2130903171,
        2130903172, 2130903173, 2130903174, 2130903175,
        2130903180, 2130903181, 2130903207, 2130903217,
        2130903272, 2130903273, 2130903274, 2130903276,
        2130903277, 2130903278, 2130903279, 2130903296, 2130903298, 2130903308, 2130903336, 2130903384, 2130903385,
        2130903386, 2130903393, 2130903398, 2130903423, 2130903424, 2130903427, 2130903428, 2130903429, 2130903564,
        2130903582, 2130903736, 2130903737, 2130903738, 2130903739, 2130903742, 2130903743, 2130903744, 2130903745,
        2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903887, 2130903888, 2130903889, 2130903915,
        2130903917, 2130903933, 2130903935, 2130903936, 2130903937, 2130903984, 2130903987, 2130903988, 2130903989,
        2130904023, 2130904024, 2130904130, 2130904189, 2130904191, 2130904192, 2130904193, 2130904195, 2130904196,
        2130904197, 2130904198, 2130904209, 2130904210, 2130904266, 2130904267, 2130904269, 2130904270, 2130904303,
        2130904317, 2130904318, 2130904319, 2130904320, 2130904321, 2130904322, 2130904323, 2130904324, 2130904325,
        2130904326 };
    public static final int constS0 = 26;
    public static final int constS1 = 0;
    public static final int constS3 = 4;
    public static final int constS5 = 1;
    public static final int constS6 = 53;
    public static final int[] idsD =
        { 2130903118, 2130903128, 2130903129, 2130903131,
        2130903132, 2130903133, 2130903566, 2130903567,
        2130903801, 2130903866, 2130904301, 2130904302 };
    public static final int constT0 = 27;
    public static final int constT2 = 0;
    public static final int constT5 = 2;
    public static final int constT6 = 54;
    public static final int[] idsQ =
        { 16843065, 2130903556,
        2130903589, 2130903814, 2130903999, 2130904001,
        2130904278, 2130904281, 2130904283 };
    public static final int constU = 0;
    public static final int constU0 = 28;
    public static final int constU1 = 9;
    public static final int constU2 = 1;
    public static final int constU5 = 3;
    public static final int constU6 = 55;
    /**
     * Twelve entries. 2130903126 opens it at position 0, while idsT holds the same id at 3 and
     * idso7 at 1.
     */
    public static final int[] idsR =
        { 2130903126, 2130903430, 2130903474,
        2130903475, 2130903476, 2130903477,
        2130903478, 2130903559, 2130903857,
        2130903880, 2130903882, 2130903883 };
    public static final int constV = 1;
    public static final int constV0 = 29;
    public static final int constV1 = 10;
    public static final int constV2 = 2;
    public static final int constV5 = 4;
    public static final int constV6 = 56;
    public static final int[] idsS =
        { 16843072, 2130903606 };
    public static final int constW = 2;
    public static final int constW0 = 30;
    public static final int constW5 = 5;
    public static final int constW6 = 59;
    public static final int[] idsT =
        { 16843039, 16843040,
        16843840, 2130903126, 2130903140, 2130903141,
        2130903142, 2130903143, 2130903144,
        2130903146, 2130903147, 2130903148,
        2130903544, 2130903758, 2130903759,
        2130903760, 2130903880, 2130903882,
        2130903883, 2130903886, 2130903993, 2130903996 };
    public static final int constX = 3;
    public static final int constX0 = 31;
    public static final int constX2 = 1;
    public static final int constX5 = 6;
    public static final int constX6 = 60;
    public static final int[] idsp0 =
        { 2130903093 };
    public static final int constY = 4;
    public static final int constY0 = 32;
    public static final int constY2 = 2;
    public static final int constY5 = 7;
    public static final int constY6 = 61;
    /**
     * Carries part of the 2130903327 to 2130903333 run that idsF4 holds in full, skipping
     * 2130903329 and 2130903332. So 2130903330 is at 10 here but at 3 in idsF4, where nothing
     * precedes the run.
     */
    public static final int[] idsq0 =
        { 16843071,
        16843072, 2130903184, 2130903185, 2130903186,
        2130903188, 2130903189, 2130903190, 2130903327,
        2130903328, 2130903330, 2130903331, 2130903333 };
    public static final int constZ = 5;
    public static final int constZ0 = 33;
    public static final int constZ1 = 0;
    public static final int constZ2 = 3;
    public static final int constZ5 = 8;
    public static final int constZ6 = 62;
    public static final int[] idsr0 =
        { 16842804, 16842901, 16842904, 16842923,
        16843039, 16843087, 16843237, 2130903210, 2130903211,
        2130903215, 2130903216, 2130903218, 2130903219,
        2130903220, 2130903222, 2130903223, 2130903224,
        2130903225, 2130903226, 2130903227, 2130903228,
        2130903233, 2130903234, 2130903235, 2130903237,
        2130903252, 2130903253, 2130903254, 2130903255,
        2130903256, 2130903257, 2130903258, 2130903445, 2130903557, 2130903570, 2130903575, 2130903952, 2130903993,
        2130903996, 2130904006, 2130904211, 2130904226 };
    /**
     * consta0 through consto0 run 6 to 20 one apart, and consta5 through constz5 run 0 to 25.
     * Values repeat across groups, which is harmless only because each value is read against one
     * array.
     */
    public static final int consta0 = 6;
    public static final int consta1 = 34;
    public static final int consta2 = 1;
    public static final int consta3 = 4;
    public static final int consta5 = 0;
    public static final int consta6 = 9;
    /**
     * consta7 through constd7 continue at 63 to 66, while constf7, constg7 and consth7 start again
     * at 0, 1 and 2.
     */
    public static final int consta7 = 63;
    public static final int[] idsh1 =
        { 2130903209, 2130903229, 2130903230, 2130903231, 2130903990, 2130904014, 2130904015 };
    public static final int constb0 = 7;
    public static final int constb1 = 35;
    public static final int constb2 = 2;
    public static final int constb3 = 6;
    public static final int constb5 = 1;
    public static final int constb6 = 10;
    public static final int constb7 = 64;
    public static final int[] idsp1 = { 2130903590, 2130903592, 2130903593 };
    public static final int constc0 = 8;
    public static final int constc1 = 36;
    public static final int constc3 = 7;
    public static final int constc5 = 2;
    public static final int constc6 = 11;
    public static final int constc7 = 65;
    public static final int[] idsq1 =
        { 2130903248, 2130903251 };
    public static final int constd0 = 9;
    public static final int constd1 = 37;
    public static final int constd3 = 8;
    public static final int constd5 = 3;
    public static final int constd6 = 12;
    public static final int constd7 = 66;
    /**
     * 2130903789 sits at position 1 here and is the only entry of idsl4, where it is at 0.
     */
    public static final int[] idst1 =
        { 2130903249, 2130903789, 2130903991 };
    public static final int conste0 = 10;
    public static final int conste1 = 39;
    public static final int conste3 = 9;
    public static final int conste5 = 4;
    public static final int conste6 = 13;
    /**
     * 23 entries, positions 0 to 22. 2130904251 is at 18 here but at 27 in idsa, another id whose
     * index depends on the array that holds it.
     */
    public static final int[] idsx1 = { 2130903263, 2130903264, 2130903265, 2130903334, 2130903459, 2130903460, 2130903461, 2130903462, 2130903463, 2130903464, 2130903465, 2130903466, 2130903473, 2130903540, 2130903805, 2130903978, 2130903980, 2130904109, 2130904251, 2130904253, 2130904254, 2130904261, 2130904265 };
    public static final int constf0 = 11;
    public static final int constf1 = 40;
    public static final int constf5 = 5;
    public static final int constf6 = 14;
    public static final int constf7 = 0;
    public static final int[] idsy1 =
        { 2130903651, 2130903652 };
    public static final int constg0 = 12;
    public static final int constg1 = 41;
    public static final int constg3 = 0;
    public static final int constg5 = 6;
    public static final int constg6 = 15;
    public static final int constg7 = 1;
    /**
     * 16843173 is at position 0 here and in idsf2, but at 2 in idsc4, where two smaller ids come
     * before it.
     */
    public static final int[] idsB1 =
        { 16843173, 16843551, 16844359, 2130903094, 2130903636 };
    public static final int consth0 = 13;
    public static final int consth3 = 1;
    public static final int consth5 = 7;
    public static final int consth6 = 16;
    public static final int consth7 = 2;
    public static final int[] idsC1 =
        { 16843015, 2130903176, 2130903182, 2130903183 };
    public static final int consti0 = 14;
    public static final int consti1 = 0;
    public static final int consti3 = 2;
    public static final int consti5 = 8;
    public static final int consti6 = 17;
    /**
     * 2130903135 is at position 29 here and at 25 in idsE1. The two long arrays share most of
     * their ids at different positions, so an index computed for idsD1 cannot be reused on idsE1
     * even where their contents overlap.
     */
    public static final int[] idsD1 =
        { 16842948, 16842960, 16842972, 16842996,
        16842997, 16842999, 16843000, 16843001,
        16843002, 16843039, 16843040, 16843071,
        16843072, 16843551, 16843552, 16843553,
        16843554, 16843555, 16843556, 16843557,
        16843558, 16843559, 16843560, 16843701,
        16843702, 16843770, 16843840, 2130903098,
        2130903099, 2130903135, 2130903136, 2130903137,
        2130903203, 2130903316, 2130903317, 2130903402,
        2130903509, 2130903510, 2130903511, 2130903512,
        2130903513, 2130903514, 2130903515, 2130903516,
        2130903517, 2130903518, 2130903519, 2130903520,
        2130903521, 2130903523, 2130903524, 2130903525,
        2130903526, 2130903527, 2130903547, 2130903653,
        2130903654, 2130903655, 2130903656, 2130903657,
        2130903658, 2130903659, 2130903660, 2130903661,
        2130903662, 2130903663, 2130903664, 2130903665,
        2130903666, 2130903667, 2130903668, 2130903669,
        2130903670, 2130903671, 2130903672, 2130903673,
        2130903674, 2130903675, 2130903676, 2130903677,
        2130903678, 2130903679, 2130903680, 2130903681,
        2130903682, 2130903683, 2130903684, 2130903685,
        2130903686, 2130903687, 2130903688, 2130903689,
        2130903690, 2130903691, 2130903692, 2130903693,
        2130903694, 2130903695, 2130903696, 2130903697,
        2130903698, 2130903700, 2130903701, 2130903705,
        2130903706, 2130903707, 2130903708, 2130903709,
        2130903710, 2130903711, 2130903714, 2130903727,
        2130903847, 2130903848, 2130903895, 2130903902,
        2130903908, 2130903927, 2130903928, 2130903929,
        2130904286, 2130904288, 2130904290, 2130904308 };
    /**
     * Starts with 16842948, as idsD1, idsG1, idsn2 and idsp7 do, so position 0 reads the same id
     * in all five. From position 1 they part: 16842965 here, 16842960 in idsD1 and idsG1, 16842996
     * in idsn2.
     */
    public static final int[] idsE1 =
        { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903135, 2130903136, 2130903137, 2130903203, 2130903240, 2130903241, 2130903242, 2130903243, 2130903244, 2130903313, 2130903316, 2130903317, 2130903509, 2130903510, 2130903511, 2130903512, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903519, 2130903520, 2130903521, 2130903523, 2130903524, 2130903525, 2130903526, 2130903527, 2130903547, 2130903644, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903664, 2130903665, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903680, 2130903681, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903690, 2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903700, 2130903701, 2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903714, 2130903719, 2130903727 };
    public static final int constj0 = 15;
    public static final int constj1 = 1;
    public static final int constj3 = 3;
    public static final int constj5 = 9;
    public static final int constj6 = 18;
    public static final int[] idsF1 =
        { 2130903319, 2130903907 };
    public static final int constk0 = 16;
    public static final int constk1 = 2;
    public static final int constk3 = 4;
    public static final int constk5 = 10;
    public static final int constk6 = 19;
    /**
     * Close to idsD1, but 16843189 and 16843190 at positions 13 and 14 push 16843551 from 13 in
     * idsD1 to 15 here. Every later shared id moves by at least two.
     */
    public static final int[] idsG1 =
        { 16842948, 16842960, 16842972, 16842996,
        16842997, 16842999, 16843000, 16843001,
        16843002, 16843039, 16843040, 16843071,
        16843072, 16843189, 16843190, 16843551,
        16843552, 16843553, 16843554, 16843555,
        16843556, 16843557, 16843558, 16843559,
        16843560, 16843701, 16843702, 16843770,
        16843840, 2130903098, 2130903099, 2130903135,
        2130903136, 2130903137, 2130903203, 2130903312,
        2130903316, 2130903317, 2130903382, 2130903402,
        2130903509, 2130903510, 2130903511, 2130903512,
        2130903513, 2130903514, 2130903515, 2130903516,
        2130903517, 2130903518, 2130903519, 2130903520,
        2130903521, 2130903523, 2130903524, 2130903525,
        2130903526, 2130903527, 2130903547, 2130903653,
        2130903654, 2130903655, 2130903656, 2130903657,
        2130903658, 2130903659, 2130903660, 2130903661,
        2130903662, 2130903663, 2130903664, 2130903665,
        2130903666, 2130903667, 2130903668, 2130903669,
        2130903670, 2130903672, 2130903673, 2130903674,
        2130903675, 2130903676, 2130903677, 2130903678,
        2130903679, 2130903680, 2130903681, 2130903682,
        2130903683, 2130903684, 2130903685, 2130903686,
        2130903687, 2130903688, 2130903689, 2130903690,
        2130903691, 2130903692, 2130903693, 2130903695,
        2130903696, 2130903697, 2130903698, 2130903700,
        2130903701, 2130903705, 2130903706, 2130903707,
        2130903708, 2130903709, 2130903710, 2130903711,
        2130903714, 2130903727, 2130903847, 2130903848,
        2130903895, 2130903902, 2130903908, 2130903929,
        2130904288, 2130904290 };
    /**
     * constl through consts step from 0 to 7, and constt0 through constz0 from 1 to 7. These
     * restarts are why a constant's value, not its letter, decides which slot it reads.
     */
    public static final int constl = 0;
    public static final int constl0 = 17;
    public static final int constl1 = 3;
    public static final int constl3 = 5;
    public static final int constl5 = 11;
    public static final int constl6 = 20;
    public static final int[] idsH1 =
        { 2130903635, 2130904107 };
    public static final int constm = 1;
    public static final int constm0 = 18;
    public static final int constm1 = 4;
    public static final int constm3 = 6;
    public static final int constm4 = 0;
    public static final int constm5 = 12;
    public static final int constm6 = 21;
    /**
     * Seven entries. 16842931 heads this array as it heads idsb, idsp2 and idsf4, so position 0
     * reads it in all four.
     */
    public static final int[] idsI1 =
        { 16842931, 2130903648, 2130903649, 2130903650, 2130903699, 2130903712, 2130903713 };
    public static final int constn = 2;
    public static final int constn0 = 19;
    public static final int constn1 = 5;
    public static final int constn3 = 7;
    public static final int constn5 = 13;
    public static final int constn6 = 22;
    public static final int[] idsJ1 =
        { 2130903107, 2130903359, 2130903360, 2130903361,
        2130903362, 2130903363, 2130903364,
        2130903366, 2130903367, 2130903368, 2130903811 };
    public static final int consto = 3;
    public static final int consto0 = 20;
    public static final int consto1 = 6;
    public static final int consto3 = 8;
    public static final int consto5 = 14;
    public static final int consto6 = 23;
    public static final int[] idsK1 =
        { 2130903105, 2130903106, 2130903134, 2130903271, 2130903413, 2130903543, 2130904022, 2130904233 };
    public static final int constp = 4;
    public static final int constp3 = 9;
    public static final int constp5 = 15;
    public static final int constp6 = 24;
    public static final int[] idsL1 =
        { 2130903430 };
    public static final int constq = 5;
    public static final int constq5 = 16;
    public static final int constq6 = 25;
    /**
     * 2130903430 is at position 1 here, after 2130903262, against 0 in the single-entry idsL1 and
     * 4 in idsQ1.
     */
    public static final int[] idsM1 =
        { 2130903262, 2130903430, 2130903467,
        2130903557, 2130904006, 2130904010 };
    public static final int constr = 6;
    public static final int constr1 = 0;
    public static final int constr5 = 17;
    public static final int constr6 = 26;
    public static final int[] idsN1 =
        { 2130903138, 2130903139 };
    public static final int consts = 7;
    public static final int consts0 = 0;
    public static final int consts1 = 1;
    public static final int consts3 = 0;
    public static final int consts4 = 0;
    public static final int consts5 = 18;
    public static final int consts6 = 27;
    public static final int[] idsQ1 =
        { 16842766, 2130903126, 2130903127, 2130903152,
        2130903430, 2130903445, 2130903479, 2130903480,
        2130903557, 2130903568, 2130903803, 2130903923,
        2130903952, 2130903993, 2130903996, 2130904006,
        2130904298 };
    public static final int constt0 = 1;
    public static final int constt3 = 1;
    public static final int constt5 = 19;
    public static final int constt6 = 28;
    /**
     * Its single id, 2130903138, is also position 0 of idsN1, so index 0 reads it from either
     * array. Index 1 exists only in idsN1.
     */
    public static final int[] idsR1 =
        { 2130903138 };
    public static final int constu0 = 2;
    public static final int constu1 = 0;
    public static final int constu3 = 2;
    public static final int constu5 = 20;
    public static final int constu6 = 29;
    public static final int[] idsT1 =
        { 16842927, 2130903489, 2130903490, 2130903491, 2130903492, 2130903493, 2130903494, 2130903495, 2130903496,
        2130903624, 2130903734 };
    public static final int constv = 0;
    public static final int constv0 = 3;
    public static final int constv1 = 1;
    public static final int constv2 = 0;
    public static final int constv4 = 0;
    public static final int constv5 = 21;
    public static final int constv6 = 30;
    public static final int[] idsW1 =
        { 2130903530, 2130903531,
        2130903532, 2130903533, 2130903534, 2130903535, 2130903536 };
    public static final int constw = 1;
    public static final int constw0 = 4;
    public static final int constw1 = 2;
    public static final int constw2 = 1;
    public static final int constw4 = 1;
    public static final int constw5 = 22;
    public static final int constw6 = 31;
    /**
     * Ten entries; 2130903538 is at 7 here. Its five leading ids are all smaller than the
     * app-range block after them, which keeps the ascending order.
     */
    public static final int[] idsX1 =
        { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903528,
        2130903537, 2130903538, 2130903539, 2130904295 };
    public static final int constx = 2;
    public static final int constx0 = 5;
    public static final int constx2 = 2;
    public static final int constx3 = 0;
    public static final int constx4 = 2;
    public static final int constx5 = 23;
    public static final int constx6 = 32;
    public static final int[] idsY1 =
        { 16843017, 16843264, 2130903541 };
    public static final int consty0 = 6;
    public static final int consty3 = 1;
    public static final int consty4 = 3;
    public static final int consty5 = 24;
    public static final int consty6 = 33;
    public static final int[] idsc2 =
        { 16842755, 16842960, 16842961 };
    public static final int constz0 = 7;
    public static final int constz1 = 0;
    public static final int constz2 = 0;
    public static final int constz4 = 4;
    public static final int constz5 = 25;
    public static final int constz6 = 34;
    /**
     * Matches idsc2 without its middle id 16842960, so 16842961 is at 1 here and at 2 in idsc2.
     */
    public static final int[] idsd2 =
        { 16842755, 16842961 };
    public static final int[] idse2 =
        { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
    public static final int[] idsf2 =
        { 16843173, 16844052 };
    public static final int[] idsg2 =
        { 2130903096, 2130903149, 2130903170, 2130903335, 2130903356, 2130903583, 2130903584, 2130903585, 2130903586,
        2130903878, 2130903954, 2130903955, 2130903957, 2130904310 };
    /**
     * All seven ids also appear in idsT, as one block there. 2130903758 is at 0 here but at 13 in
     * idsT, and the rest are offset likewise, by 13 up to the point where idsT's ids stop running
     * in step.
     */
    public static final int[] idsh2 =
        { 2130903758, 2130903759, 2130903760,
        2130903880, 2130903882, 2130903883, 2130903886 };
    public static final int[] idsi2 =
        { 16843551, 16843552, 16843553,
        16843554, 16843555, 16843556,
        16843557, 16843558, 16843559,
        16843560, 16843770, 16843840,
        2130903358, 2130903542, 2130903847,
        2130903849, 2130904286, 2130904288, 2130904290 };
    /**
     * Same length, 21, as idsl2 and identical through position 15. At 16 they part: 2130904312
     * here, 2130904311 in idsl2, so reads from index 16 onward give different ids.
     */
    public static final int[] idsj2 =
        { 16843551, 16843554, 16843555,
        16843556, 16843557, 16843558,
        16843559, 16843560, 16843770,
        16843840, 2130903358, 2130903542,
        2130903847, 2130903849, 2130904288,
        2130904290, 2130904312, 2130904313,
        2130904314, 2130904315, 2130904316 };
    public static final int[] idsk2 =
        { 2130903358, 2130903402, 2130903542,
        2130903633, 2130903849, 2130903895,
        2130903897, 2130903898, 2130903899,
        2130903900, 2130904016, 2130904288 };
    public static final int[] idsl2 =
        { 16843551, 16843554, 16843555,
        16843556, 16843557, 16843558,
        16843559, 16843560, 16843770,
        16843840, 2130903358, 2130903542,
        2130903847, 2130903849, 2130904288,
        2130904290, 2130904311, 2130904312,
        2130904313, 2130904314, 2130904315 };
    public static final int[] idsm2 =
        { 2130903542, 2130903849, 2130903850,
        2130903851, 2130903869, 2130903871,
        2130903872, 2130904292, 2130904293,
        2130904294, 2130904305, 2130904306,
        2130904307 };
    public static final int[] idsn2 =
        { 16842948, 16842996, 16842997,
        16842999, 16843000, 16843001,
        16843002, 16843701, 16843702,
        2130903135, 2130903136, 2130903137,
        2130903203, 2130903316, 2130903317,
        2130903547, 2130903653, 2130903654,
        2130903655, 2130903656, 2130903657,
        2130903658, 2130903659, 2130903660,
        2130903661, 2130903662, 2130903663,
        2130903664, 2130903665, 2130903666,
        2130903667, 2130903668, 2130903669,
        2130903670, 2130903671, 2130903672,
        2130903673, 2130903674, 2130903675,
        2130903676, 2130903677, 2130903678,
        2130903679, 2130903680, 2130903681,
        2130903682, 2130903683, 2130903684,
        2130903685, 2130903686, 2130903688,
        2130903689, 2130903690, 2130903691,
        2130903692, 2130903693, 2130903694,
        2130903695, 2130903696, 2130903697,
        2130903698, 2130903700, 2130903701,
        2130903705, 2130903706, 2130903707,
        2130903708, 2130903709, 2130903710,
        2130903711, 2130903714, 2130903727,
        2130903802, 2130903807, 2130903813,
        2130903817 };
    public static final int[] idso2 =
        { 16842927, 16842948, 16843046,
        16843047, 16843048, 2130903388, 2130903396,
        2130903808, 2130904005 };
    public static final int[] idsp2 =
        { 16842931, 16842996, 16842997,
        16843137 };
    public static final int[] idsq2 =
        { 2130903587, 2130903591 };
    public static final int[] idsr2 =
        { 16843436, 16843437 };
    public static final int[] idss2 =
        { 2130903119, 2130903120, 2130903121,
        2130903122 };
    public static final int[] idst2 =
        { 2130903761, 2130903762, 2130903763,
        2130903764, 2130903765, 2130903766 };
    public static final int[] idsu2 =
        { 16843296, 2130904011,
        2130904012 };
    /**
     * 21 entries; 2130903430 is at 9. Its ids 16843191 to 16843194 take positions 1 to 4 here but
     * 0 to 3 in idsf3, which has no smaller id ahead of them.
     */
    public static final int[] idsy2 =
        { 16842964, 16843191, 16843192,
        16843193, 16843194, 16843237,
        2130903126, 2130903127, 2130903343,
        2130903430, 2130903569, 2130903571,
        2130903573, 2130903574, 2130903576,
        2130903577, 2130903952, 2130903993,
        2130903996, 2130904110, 2130904111 };
    public static final int[] idsS2 =
        { 2130903208, 2130903990,
        2130904015 };
    public static final int[] idsW2 =
        { 16843277, 2130903372, 2130903373,
        2130903374, 2130903375, 2130903863,
        2130903934, 2130904331, 2130904332,
        2130904333 };
    public static final int[] idsf3 =
        { 16843191, 16843192, 16843193,
        16843194, 2130903604, 2130903617,
        2130903618, 2130903625, 2130903626,
        2130903630 };
    public static final int[] idsq3 =
        { 16843237, 2130903187, 2130903210,
        2130903212, 2130903213, 2130903214,
        2130903215, 2130903952, 2130903993,
        2130903996, 2130904104, 2130904110,
        2130904111 };
    public static final int[] idsr3 =
        { 2130903182, 2130903202, 2130904299 };
    public static final int[] idsv3 =
        { 2130903389, 2130903394, 2130903395,
        2130903397, 2130903641 };
    public static final int[] idsw3 =
        { 2130903182, 2130904299 };
    /**
     * Holds only 2130903993 and 2130903996, at 0 and 1. The same pair appears in that order near
     * the end of idsr0, idsQ1, idsT, idsq3, idsF4, idsf4, idsQ5 and idsy2, at a different position
     * in each.
     */
    public static final int[] idsz3 =
        { 2130903993,
        2130903996 };
    public static final int[] idsC3 =
        { 16843958, 16844159, 2130903733 };
    /**
     * Differs from idsC3 only in its first id, 16842804 against 16843958. Both are smaller than
     * the other two entries, so positions 1 and 2 hold the same ids in both arrays.
     */
    public static final int[] idsG3 =
        { 16842804, 16844159,
        2130903733 };
    public static final int[] idsK3 =
        { 2130903250, 2130903634 };
    public static final int[] idsN3 =
        { 2130903754, 2130903756,
        2130903857, 2130904119,
        2130904252 };
    public static final int[] idsT3 =
        { 16842766, 16842960, 16843156,
        16843230, 16843231, 16843232 };
    public static final int[] idsU3 =
        { 16842754, 16842766, 16842960,
        16843014, 16843156, 16843230,
        16843231, 16843233, 16843234,
        16843235, 16843236, 16843237,
        16843375, 2130903061, 2130903081,
        2130903083, 2130903095, 2130903320,
        2130903576, 2130903577, 2130903867,
        2130904000, 2130904272 };
    public static final int[] idsV3 =
        { 16842926, 16843052, 16843053,
        16843054, 16843055, 16843056,
        16843057, 2130903922, 2130904112 };
    public static final int[] idsW3 =
        { 2130903818, 2130903819, 2130903820,
        2130903821, 2130903822, 2130903823 };
    public static final int[] idsX3 =
        { 2130903098, 2130903099, 2130903402,
        2130903846, 2130903848, 2130903895,
        2130903927, 2130903928, 2130903929,
        2130904288 };
    public static final int[] idsY3 =
        { 2130903870, 2130903873 };
    public static final int[] idsZ3 =
        { 2130903102, 2130903357, 2130903644,
        2130903824, 2130903847,
        2130904007 };
    public static final int[] idsa4 =
        { 2130903376, 2130903645 };
    public static final int[] idsb4 =
        { 2130904163, 2130904164,
        2130904165 };
    public static final int[] idsc4 =
        { 16843093, 16843097,
        16843173, 2130903757,
        2130903993 };
    public static final int[] idsd4 =
        { 2130903126, 2130903430, 2130903602,
        2130903603, 2130903608, 2130903609,
        2130903614, 2130903615, 2130903616,
        2130903628, 2130903629, 2130903630,
        2130903639, 2130903809 };
    public static final int[] idse4 =
        { 2130903550, 2130903612, 2130903810,
        2130903880, 2130903886 };
    public static final int[] idsf4 =
        { 16842931, 16842964, 16842973,
        16843039, 2130903155, 2130903394,
        2130903395, 2130903421, 2130903430,
        2130903550, 2130903603, 2130903605,
        2130903607, 2130903608, 2130903609,
        2130903611, 2130903616, 2130903617,
        2130903618, 2130903619, 2130903620,
        2130903621, 2130903622, 2130903623,
        2130903627, 2130903630, 2130903631,
        2130903809, 2130903993, 2130903996,
        2130904113, 2130904114, 2130904115,
        2130904116, 2130904273 };
    public static final int[] idsg4 =
        { 2130903247, 2130904161 };
    public static final int[] idsh4 =
        { 2130903108, 2130903399, 2130903400,
        2130903401, 2130903732, 2130903798,
        2130903806, 2130903852, 2130903861,
        2130903876, 2130903953, 2130904031,
        2130904032, 2130904033, 2130904034,
        2130904035, 2130904274, 2130904275,
        2130904276 };
    public static final int[] idsi4 =
        { 16843126, 16843465,
        2130903877 };
    public static final int[] idsj4 =
        { 2130904101 };
    public static final int[] idsk4 =
        { 16842972, 16843551, 2130903687,
        2130903847, 2130904308 };
    public static final int[] idsl4 =
        { 2130903789 };
    public static final int[] idsn4 =
        { 2130903815, 2130904300 };
    public static final int[] idso4 =
        { 2130903879, 2130903885 };
    public static final int[] idsp4 =
        { 16842948, 16842987, 16842993,
        2130903481, 2130903482, 2130903483,
        2130903484, 2130903485, 2130903646,
        2130903949, 2130904021, 2130904093 };
    public static final int[] idsq4 =
        { 2130903595 };
    public static final int[] idsr4 =
        { 2130903145 };
    public static final int[] idst4 =
        { 16842970, 16843039, 16843296,
        16843364, 2130903252, 2130903311,
        2130903378, 2130903545, 2130903579,
        2130903643, 2130903930, 2130903931,
        2130903982, 2130903983, 2130904117,
        2130904126, 2130904309 };
    public static final int[] idsu4 =
        { 2130903338, 2130903339, 2130903340,
        2130903341, 2130903342, 2130903345,
        2130903346, 2130903347, 2130903348,
        2130903349 };
    public static final int[] idsF4 =
        { 2130903327, 2130903328, 2130903329,
        2130903330, 2130903331, 2130903332,
        2130903333, 2130903993, 2130903996,
        2130904110, 2130904111 };
    public static final int[] idsG4 =
        { 16842766, 16842788, 16843078,
        16843486, 16843487, 2130903548,
        2130903549, 2130903637, 2130903638,
        2130904234, 2130904235, 2130904236,
        2130904237, 2130904238, 2130904242,
        2130904243, 2130904244, 2130904248,
        2130904278, 2130904279, 2130904280,
        2130904282 };
    public static final int[] idsH4 =
        { 2130904018, 2130904019,
        2130904020 };
    public static final int[] idsI4 =
        { 16843039, 2130903082, 2130903100,
        2130903123, 2130903126, 2130903127,
        2130903430, 2130903799 };
    public static final int[] idsR4 =
        { 16842930, 16843126, 16843131,
        16843362, 2130903916 };
    public static final int[] idsS4 =
        { 16842960, 2130903318 };
    /**
     * Its contents must stay equal to idsh's if the two are meant to match, since a change to
     * either array's initializer does not reach the other.
     */
    public static final int[] idsT4 =
        { 16843036, 16843156, 16843157,
        16843158, 16843532, 16843533 };
    public static final int[] idsU4 =
        { 16843161 };
    public static final int[] idsV4 =
        { 2130903379 };
    public static final int[] idsW4 =
        { 16843044, 16843045, 16843074,
        2130904008, 2130904030, 2130904128,
        2130904129, 2130904131, 2130904239,
        2130904240, 2130904241, 2130904277,
        2130904284, 2130904285 };
    public static final int[] idsX4 =
        { 2130904299 };
    public static final int[] idsY4 =
        { 16842754, 16842994, 16843087 };
    /**
     * 26 ids, one apart from 2130904132 to 2130904153, then 2130904155, 2130904157, 2130904158 and
     * 2130904159. Positions run 0 to 25, and the skipped values take no slot.
     */
    public static final int[] idsZ4 =
        { 2130904132, 2130904133,
        2130904134, 2130904135,
        2130904136, 2130904137,
        2130904138, 2130904139,
        2130904140, 2130904141,
        2130904142, 2130904143,
        2130904144, 2130904145,
        2130904146, 2130904147,
        2130904148, 2130904149,
        2130904150, 2130904151,
        2130904152, 2130904153,
        2130904155, 2130904157,
        2130904158, 2130904159 };
    public static final int[] idsA5 =
        { 16842901, 16842902, 16842903,
        16842904, 16842906, 16842907,
        16843105, 16843106, 16843107,
        16843108, 16843692, 16844165,
        2130903529, 2130903538, 2130904166,
        2130904221 };
    public static final int[] idsO5 =
        { 2130904216 };
    public static final int[] idsQ5 =
        { 16842766, 16842906, 16843039,
        16843071, 16843088, 16843095,
        16843098, 2130903159, 2130903160,
        2130903161, 2130903162, 2130903163,
        2130903164, 2130903165, 2130903166,
        2130903167, 2130903168, 2130903169,
        2130903350, 2130903351, 2130903352,
        2130903353, 2130903354, 2130903355,
        2130903437, 2130903438, 2130903439,
        2130903440, 2130903441, 2130903442,
        2130903447, 2130903448, 2130903449,
        2130903450, 2130903451, 2130903452,
        2130903453, 2130903458, 2130903552,
        2130903553, 2130903554, 2130903555,
        2130903560, 2130903561, 2130903562,
        2130903563, 2130903890, 2130903891,
        2130903892, 2130903893, 2130903894,
        2130903904, 2130903905, 2130903906,
        2130903919, 2130903920, 2130903921,
        2130903993, 2130903996, 2130904096,
        2130904097, 2130904098, 2130904099,
        2130904100, 2130904123, 2130904124,
        2130904125 };
    public static final int[] idse7 =
        { 16842804, 2130903443, 2130903444 };
    /**
     * Contains 2130903321 through 2130903326 at positions 5 to 10, the same six ids idsa holds at
     * 3 to 8. An index for that run differs by 2 between the two arrays.
     */
    public static final int[] idsi7 =
        { 16842927, 16843072,
        2130903177, 2130903260, 2130903261,
        2130903321, 2130903322, 2130903323,
        2130903324, 2130903325, 2130903326,
        2130903753, 2130903755, 2130903800,
        2130903809, 2130903855, 2130903856,
        2130903916, 2130904118, 2130904120,
        2130904121, 2130904251, 2130904255,
        2130904256, 2130904257, 2130904258,
        2130904259, 2130904260, 2130904262,
        2130904263 };
    public static final int[] idsj7 =
        { 16842804, 16842904,
        16842965, 16842998, 16843071,
        16843072, 16843087, 2130903126 };
    public static final int[] idsk7 =
        { 16843552, 16843553, 16843554,
        16843555, 16843556, 16843557,
        16843558, 16843559, 16843560,
        16843770, 16843840, 2130904286 };
    public static final int[] idsl7 =
        { 16842960, 2130903116,
        2130903314, 2130903315,
        2130903425, 2130903645,
        2130903844, 2130903895,
        2130904094, 2130904287,
        2130904289 };
    public static final int[] idsm7 =
        { 2130903318, 2130903943, 2130903944,
        2130903945, 2130903946 };
    public static final int[] idsn7 =
        { 16842752, 16842970,
        2130903881, 2130903884,
        2130904231 };
    public static final int[] idso7 =
        { 16842964, 2130903126,
        2130903127 };
    /**
     * A one-entry array whose id is position 0 of idsD1, idsE1, idsG1 and idsn2 as well. Only
     * index 0 is valid here.
     */
    public static final int[] idsp7 =
        { 16842948 };
    public static final int[] idsq7 =
        { 16842960, 16842994,
        16842995 };

    /**
     * The value is read from the generated R class, not written as a literal. If that color
     * resource is renamed or removed, this line stops compiling, so the field follows the resource
     * files.
     */
    public static final int backgroundRes = R.color.virtual_layer_background;
    /**
     * Forwards the drawable's generated id the same way, letting callers reach it through this
     * class. It depends on that drawable existing under this name in the resources.
     */
    public static final int locationBackground = R.drawable.bg_play_location;
}
