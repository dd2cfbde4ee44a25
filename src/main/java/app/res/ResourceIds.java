/*
 * Holds shared lookup data as static members: int arrays of resource identifiers, and int fields
 * that give positions inside such arrays. No logic runs here. A caller reads an array, then reads
 * one slot of it with an index field, so an index only means something together with the array
 * whose layout it matches. All members are set by the static initializer the first time the class
 * is used. Neither the ints nor the arrays are final, so code anywhere can reassign a field or
 * overwrite an array element, and later reads return the changed value.
 */
package app.res;

// Attribute resource id arrays, and index constants for positions within those arrays.
public final class ResourceIds {
    /**
     * This field is not final, so it is not a constant variable. Other classes read its current
     * value at run time instead of having 9 built in, and it cannot serve as a switch case label.
     * Reading any field of this class from elsewhere first runs the static initializer. That
     * initializer assigns every index field and allocates every array below, in declaration order.
     */
    public static int indexA0 = 9;
    public static int indexA1 = 32;
    /**
     * Many fields share a value: indexA2, indexA4, indexC8, indexE8 and others are all 0. Equal
     * numbers do not mean equal slots. An index is only a position, so 0 picks 2130903121 from
     * idsa but 16842931 from idsb, and a field must be used with the array whose layout it was
     * written for.
     */
    public static int indexA2 = 0;
    public static int indexA3 = 1;
    public static int indexA4 = 0;
    public static int indexA6 = 23;
    public static int indexA7 = 8;
    public static int indexA8 = 14;
    /**
     * The fields ending in 9 run from indexa9 = 22 up to indexz9 = 47 and continue from here to
     * indexV9 = 71, one step per name. The exception is indexL9 = 59 followed by indexM9 = 62,
     * which leaves 60 and 61 without a field. Reading an array shorter than the index plus one
     * fails. For example, 48 on the 29-entry idsa throws ArrayIndexOutOfBoundsException instead of
     * returning a default.
     */
    public static int indexA9 = 48;
    public static int indexB0 = 10;
    public static int indexB1 = 33;
    public static int indexB2 = 1;
    public static int indexB3 = 2;
    public static int indexB4 = 1;
    public static int indexB6 = 24;
    public static int indexB7 = 9;
    public static int indexB9 = 49;
    public static int indexC0 = 11;
    public static int indexC1 = 34;
    public static int indexC2 = 2;
    public static int indexC3 = 3;
    public static int indexC4 = 2;
    public static int indexC6 = 25;
    public static int indexC7 = 10;
    public static int indexC8 = 0;
    public static int indexC9 = 50;
    public static int indexD0 = 12;
    public static int indexD1 = 35;
    public static int indexD2 = 3;
    public static int indexD3 = 4;
    public static int indexD4 = 3;
    public static int indexD6 = 26;
    public static int indexD7 = 11;
    public static int indexD9 = 51;
    public static int indexE0 = 13;
    public static int indexE1 = 36;
    public static int indexE2 = 4;
    public static int indexE3 = 5;
    public static int indexE4 = 4;
    public static int indexE6 = 27;
    public static int indexE7 = 12;
    public static int indexE8 = 0;
    public static int indexE9 = 52;
    public static int indexF0 = 14;
    public static int indexF1 = 37;
    public static int indexF2 = 5;
    public static int indexF4 = 5;
    public static int indexF6 = 30;
    public static int indexF7 = 13;
    public static int indexF8 = 1;
    public static int indexF9 = 53;
    /**
     * indexG through indexZ hold 0 through 19, one step per letter with no gaps. A walk from
     * indexG to indexZ therefore touches each position of a 20-entry array exactly once. With a
     * shorter array, the first position at or beyond its length throws.
     */
    public static int indexG = 0;
    public static int indexG0 = 15;
    public static int indexG1 = 39;
    public static int indexG2 = 6;
    public static int indexG3 = 0;
    public static int indexG4 = 6;
    public static int indexG6 = 31;
    public static int indexG7 = 14;
    public static int indexG8 = 2;
    public static int indexG9 = 54;
    public static int indexH = 1;
    public static int indexH0 = 16;
    public static int indexH1 = 40;
    public static int indexH2 = 7;
    public static int indexH3 = 1;
    public static int indexH4 = 7;
    /**
     * indexH5 to indexL5 hold 0 to 4, then indexN5 starts again at 0 and rises to indexZ5 = 12.
     * The values alone do not show which fields form one group. Only the array a caller reads with
     * them fixes their meaning.
     */
    public static int indexH5 = 0;
    public static int indexH6 = 32;
    public static int indexH7 = 15;
    public static int indexH8 = 3;
    public static int indexH9 = 55;
    public static int indexI = 2;
    public static int indexI0 = 17;
    public static int indexI1 = 41;
    public static int indexI2 = 8;
    public static int indexI3 = 2;
    public static int indexI4 = 11;
    public static int indexI5 = 1;
    public static int indexI6 = 33;
    public static int indexI7 = 16;
    public static int indexI8 = 4;
    public static int indexI9 = 56;
    public static int indexJ = 3;
    public static int indexJ0 = 18;
    public static int indexJ2 = 9;
    public static int indexJ3 = 3;
    public static int indexJ4 = 12;
    public static int indexJ5 = 2;
    public static int indexJ6 = 34;
    public static int indexJ7 = 17;
    public static int indexJ8 = 5;
    public static int indexJ9 = 57;
    public static int indexK = 4;
    public static int indexK0 = 19;
    /**
     * indexK1 to indexQ1 hold 0 to 6, and indexa1 = 6 and indexb1 = 7 carry on from there. Yet
     * indexW1 = 0 and indexX1 = 1 also reuse the low numbers. A field's letter order is therefore
     * not a reliable guide to which array it indexes.
     */
    public static int indexK1 = 0;
    public static int indexK2 = 10;
    public static int indexK3 = 4;
    public static int indexK5 = 3;
    public static int indexK7 = 18;
    public static int indexK8 = 6;
    public static int indexK9 = 58;
    public static int indexL = 5;
    public static int indexL0 = 20;
    public static int indexL1 = 1;
    public static int indexL2 = 11;
    public static int indexL3 = 5;
    public static int indexL4 = 0;
    public static int indexL5 = 4;
    public static int indexL7 = 19;
    public static int indexL8 = 7;
    public static int indexL9 = 59;
    public static int indexM = 6;
    public static int indexM0 = 21;
    public static int indexM1 = 2;
    public static int indexM2 = 12;
    public static int indexM3 = 6;
    public static int indexM4 = 1;
    public static int indexM7 = 20;
    public static int indexM8 = 8;
    public static int indexM9 = 62;
    public static int indexN = 7;
    public static int indexN0 = 23;
    public static int indexN1 = 3;
    public static int indexN2 = 15;
    public static int indexN3 = 7;
    public static int indexN4 = 2;
    public static int indexN5 = 0;
    public static int indexN7 = 21;
    public static int indexN8 = 9;
    public static int indexN9 = 63;
    public static int indexO = 8;
    public static int indexO1 = 4;
    public static int indexO2 = 16;
    public static int indexO3 = 8;
    public static int indexO4 = 3;
    public static int indexO5 = 1;
    public static int indexO7 = 22;
    public static int indexO8 = 10;
    public static int indexO9 = 64;
    public static int indexP = 9;
    public static int indexP1 = 5;
    public static int indexP3 = 9;
    public static int indexP4 = 4;
    public static int indexP5 = 2;
    public static int indexP7 = 23;
    public static int indexP8 = 11;
    public static int indexP9 = 65;
    public static int indexQ = 10;
    public static int indexQ1 = 6;
    public static int indexQ2 = 0;
    public static int indexQ3 = 10;
    public static int indexQ4 = 6;
    public static int indexQ5 = 3;
    public static int indexQ6 = 0;
    public static int indexQ7 = 24;
    public static int indexQ8 = 12;
    public static int indexQ9 = 66;
    public static int indexR = 11;
    /**
     * The run ending in 0 climbs from indexA0 = 9 to indexM0 = 21, skips 22 (indexN0 = 23), and
     * then drops to 3 here. indexX0 also holds 3, so two differently named fields can select the
     * same slot of one array.
     */
    public static int indexR0 = 3;
    public static int indexR3 = 11;
    public static int indexR4 = 7;
    public static int indexR5 = 4;
    public static int indexR8 = 13;
    public static int indexR9 = 67;
    public static int indexS = 12;
    public static int indexS1 = 0;
    public static int indexS2 = 0;
    public static int indexS3 = 12;
    public static int indexS4 = 8;
    public static int indexS5 = 5;
    public static int indexS8 = 14;
    public static int indexS9 = 68;
    public static int indexT = 13;
    public static int indexT1 = 1;
    public static int indexT2 = 1;
    public static int indexT3 = 13;
    public static int indexT4 = 9;
    public static int indexT5 = 6;
    public static int indexT7 = 0;
    public static int indexT8 = 15;
    public static int indexT9 = 69;
    public static int indexU = 14;
    /**
     * Restarts at 0 after the higher values above. Together with indexV0 = 1 and indexW0 = 2 it
     * addresses the first slots of whatever array it is paired with. Any array reads fine at
     * position 0 except the empty idsd and idsz.
     */
    public static int indexU0 = 0;
    public static int indexU1 = 2;
    public static int indexU3 = 14;
    public static int indexU4 = 10;
    public static int indexU5 = 7;
    public static int indexU7 = 1;
    public static int indexU8 = 16;
    public static int indexU9 = 70;
    public static int indexV = 15;
    public static int indexV0 = 1;
    public static int indexV3 = 15;
    public static int indexV5 = 8;
    public static int indexV6 = 0;
    public static int indexV7 = 2;
    public static int indexV8 = 17;
    public static int indexV9 = 71;
    public static int indexW = 16;
    public static int indexW0 = 2;
    public static int indexW1 = 0;
    public static int indexW3 = 16;
    public static int indexW5 = 9;
    public static int indexW7 = 3;
    public static int indexW8 = 18;
    public static int indexX = 17;
    public static int indexX0 = 3;
    public static int indexX1 = 1;
    public static int indexX2 = 0;
    /**
     * indexW3 holds 16 and this field holds 19, so positions 17 and 18 have no field among the
     * names ending in 3. Code needing those slots would have to use a literal or add a field.
     */
    public static int indexX3 = 19;
    public static int indexX4 = 0;
    public static int indexX5 = 10;
    public static int indexX6 = 0;
    public static int indexX7 = 4;
    public static int indexX8 = 19;
    public static int indexX9 = 0;
    public static int indexY = 18;
    public static int indexY0 = 4;
    public static int indexY2 = 1;
    public static int indexY3 = 20;
    public static int indexY4 = 1;
    public static int indexY5 = 11;
    public static int indexY7 = 5;
    public static int indexY8 = 20;
    public static int indexY9 = 1;
    public static int indexZ = 19;
    public static int indexZ0 = 5;
    public static int indexZ1 = 0;
    public static int indexZ2 = 2;
    public static int indexZ3 = 21;
    public static int indexZ4 = 2;
    public static int indexZ5 = 12;
    public static int indexZ7 = 6;
    public static int indexZ8 = 21;
    public static int indexZ9 = 2;
    public static int indexa0 = 20;
    public static int indexa1 = 6;
    public static int indexa2 = 1;
    public static int indexa5 = 3;
    public static int indexa6 = 13;
    public static int indexa8 = 7;
    public static int indexa9 = 22;
    public static int indexb0 = 21;
    public static int indexb1 = 7;
    public static int indexb2 = 2;
    public static int indexb4 = 0;
    public static int indexb7 = 0;
    public static int indexb8 = 8;
    public static int indexb9 = 23;
    public static int indexc1 = 8;
    public static int indexc4 = 1;
    public static int indexc5 = 0;
    public static int indexc7 = 1;
    public static int indexc8 = 9;
    public static int indexc9 = 24;
    /**
     * indexca through indexja hold 0 through 7 in letter order. Eight consecutive positions
     * starting at the first slot, so they fit any array with at least 8 entries.
     */
    public static int indexca = 0;
    public static int indexd0 = 1;
    public static int indexd1 = 9;
    public static int indexd4 = 2;
    public static int indexd5 = 1;
    public static int indexd6 = 0;
    public static int indexd7 = 2;
    public static int indexd9 = 25;
    public static int indexda = 1;
    public static int indexe0 = 2;
    public static int indexe1 = 10;
    public static int indexe4 = 3;
    public static int indexe6 = 1;
    public static int indexe7 = 3;
    public static int indexe9 = 26;
    public static int indexea = 2;
    public static int indexf0 = 3;
    public static int indexf1 = 11;
    public static int indexf5 = 0;
    public static int indexf6 = 2;
    public static int indexf7 = 4;
    public static int indexf9 = 27;
    public static int indexfa = 3;
    public static int indexg0 = 4;
    public static int indexg1 = 12;
    public static int indexg4 = 1;
    public static int indexg5 = 1;
    public static int indexg6 = 3;
    public static int indexg7 = 5;
    public static int indexg9 = 28;
    public static int indexga = 4;
    public static int indexh0 = 5;
    public static int indexh1 = 13;
    public static int indexh4 = 2;
    public static int indexh6 = 4;
    public static int indexh7 = 6;
    public static int indexh9 = 29;
    public static int indexha = 5;
    public static int indexi0 = 6;
    public static int indexi1 = 14;
    public static int indexi4 = 3;
    public static int indexi6 = 5;
    public static int indexi7 = 7;
    public static int indexi9 = 30;
    public static int indexia = 6;
    public static int indexj0 = 7;
    public static int indexj1 = 15;
    public static int indexj4 = 4;
    public static int indexj5 = 0;
    public static int indexj6 = 6;
    public static int indexj7 = 8;
    public static int indexj9 = 31;
    public static int indexja = 7;
    public static int indexk0 = 8;
    public static int indexk1 = 16;
    public static int indexk4 = 6;
    public static int indexk5 = 1;
    public static int indexk6 = 7;
    public static int indexk7 = 9;
    public static int indexk8 = 0;
    public static int indexk9 = 32;
    /**
     * indexl through indext hold 0 through 8, one per letter. Meanwhile indexw, indexx and indexy
     * restart at 0, 1 and 2. A value of 0 here and in indexw can therefore refer to different
     * arrays entirely.
     */
    public static int indexl = 0;
    public static int indexl1 = 17;
    public static int indexl4 = 7;
    public static int indexl5 = 2;
    public static int indexl6 = 8;
    public static int indexl9 = 33;
    public static int indexm = 1;
    public static int indexm1 = 18;
    public static int indexm4 = 8;
    public static int indexm6 = 9;
    public static int indexm9 = 34;
    public static int indexn = 2;
    public static int indexn0 = 0;
    public static int indexn1 = 19;
    public static int indexn4 = 9;
    public static int indexn5 = 0;
    public static int indexn6 = 10;
    public static int indexn7 = 2;
    public static int indexn9 = 35;
    public static int indexo = 3;
    public static int indexo0 = 1;
    public static int indexo1 = 20;
    public static int indexo5 = 1;
    public static int indexo6 = 11;
    public static int indexo7 = 3;
    public static int indexo8 = 0;
    public static int indexo9 = 36;
    public static int indexp = 4;
    public static int indexp0 = 2;
    public static int indexp1 = 21;
    public static int indexp3 = 0;
    public static int indexp4 = 0;
    public static int indexp5 = 2;
    public static int indexp6 = 12;
    public static int indexp7 = 4;
    public static int indexp8 = 1;
    public static int indexp9 = 37;
    public static int indexq = 5;
    public static int indexq1 = 22;
    public static int indexq2 = 0;
    public static int indexq3 = 1;
    public static int indexq4 = 1;
    public static int indexq6 = 13;
    public static int indexq7 = 5;
    public static int indexq8 = 2;
    public static int indexq9 = 38;
    public static int indexr = 6;
    public static int indexr0 = 0;
    public static int indexr1 = 23;
    public static int indexr2 = 2;
    public static int indexr4 = 2;
    public static int indexr6 = 14;
    public static int indexr7 = 6;
    public static int indexr8 = 3;
    public static int indexr9 = 39;
    public static int indexs = 7;
    public static int indexs0 = 1;
    public static int indexs1 = 24;
    public static int indexs2 = 3;
    public static int indexs4 = 3;
    public static int indexs5 = 0;
    public static int indexs6 = 15;
    public static int indexs8 = 4;
    public static int indexs9 = 40;
    public static int indext = 8;
    public static int indext0 = 2;
    public static int indext1 = 25;
    public static int indext2 = 4;
    public static int indext3 = 0;
    public static int indext4 = 4;
    public static int indext5 = 1;
    public static int indext6 = 16;
    public static int indext7 = 0;
    public static int indext8 = 5;
    public static int indext9 = 41;
    public static int indexu0 = 3;
    public static int indexu1 = 26;
    public static int indexu2 = 5;
    public static int indexu3 = 1;
    public static int indexu4 = 5;
    public static int indexu5 = 2;
    public static int indexu6 = 17;
    public static int indexu7 = 2;
    public static int indexu8 = 6;
    public static int indexu9 = 42;
    public static int indexv0 = 4;
    public static int indexv1 = 27;
    public static int indexv2 = 6;
    public static int indexv3 = 2;
    public static int indexv4 = 6;
    public static int indexv5 = 3;
    public static int indexv6 = 18;
    public static int indexv7 = 3;
    public static int indexv8 = 7;
    public static int indexv9 = 43;
    /**
     * Restarts at 0 after indext = 8. indexw, indexx and indexy form a separate three-value
     * sequence 0, 1, 2 that fits exactly an array of three entries such as idsa3 or idsqa.
     */
    public static int indexw = 0;
    public static int indexw0 = 5;
    public static int indexw1 = 28;
    public static int indexw3 = 3;
    public static int indexw4 = 7;
    public static int indexw5 = 4;
    public static int indexw6 = 19;
    public static int indexw7 = 4;
    public static int indexw8 = 8;
    public static int indexw9 = 44;
    public static int indexx = 1;
    public static int indexx0 = 6;
    public static int indexx1 = 29;
    public static int indexx2 = 0;
    public static int indexx4 = 8;
    public static int indexx6 = 20;
    public static int indexx7 = 5;
    public static int indexx8 = 9;
    public static int indexx9 = 45;
    public static int indexy = 2;
    public static int indexy0 = 7;
    public static int indexy1 = 30;
    public static int indexy2 = 1;
    public static int indexy4 = 9;
    public static int indexy6 = 21;
    public static int indexy7 = 6;
    public static int indexy8 = 10;
    public static int indexy9 = 46;
    public static int indexz0 = 8;
    public static int indexz1 = 31;
    public static int indexz3 = 0;
    public static int indexz6 = 22;
    public static int indexz7 = 7;
    public static int indexz8 = 12;
    /**
     * Last of the index fields. The largest value among them is indexV9 = 71, so an array needs at
     * least 72 entries for every field to be a legal position in it. idsD8 has exactly 72, and
     * idsl3, idsE, idsg2, idsh2 and idsj2 are longer.
     */
    public static int indexz9 = 47;
    /**
     * Holds 29 entries, positions 0 to 28, in ascending order. Because of that order,
     * Arrays.binarySearch(idsa, 2130903417) finds position 9. A value not present gives a negative
     * insertion point rather than throwing.
     */
    public static int[] idsa = new int[]{2130903121, 2130903128, 2130903129, 2130903373, 2130903374, 2130903375, 2130903376, 2130903377, 2130903378, 2130903417, 2130903444, 2130903445, 2130903478, 2130903605, 2130903613, 2130903619, 2130903620, 2130903624, 2130903644, 2130903669, 2130903798, 2130903962, 2130904018, 2130904038, 2130904039, 2130904173, 2130904177, 2130904319, 2130904333};
    /**
     * A single entry, so 0 is the only readable position. A field holding 1, such as indexA3,
     * throws ArrayIndexOutOfBoundsException when used here.
     */
    public static int[] idsb = new int[]{16842931};
    public static int[] idsc = new int[]{16843071};
    /**
     * Zero length but not null. Callers can take .length and loop over it without a null check;
     * the loop body simply never runs. Any index at all, even 0, throws here.
     */
    public static int[] idsd = new int[0];
    /**
     * Five of its six values also occur in idsa, but at other positions: 2130903605 is position 3
     * here and position 13 in idsa. A position found in one array cannot be reused on the other.
     */
    public static int[] idse = new int[]{2130903121, 2130903128, 2130903288, 2130903605, 2130904177, 2130904333};
    public static int[] idsf = new int[]{2130903509, 2130903651};
    public static int[] idsg = new int[]{16842994, 2130903194, 2130903197, 2130903786, 2130903787, 2130903958, 2130904110, 2130904118};
    /**
     * Holds the same six values in the same order as idsf8, yet it is a separate array object.
     * idsh == idsf8 is false while Arrays.equals(idsh, idsf8) is true, and writing idsh[0] leaves
     * idsf8 unchanged.
     */
    public static int[] idsh = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] idsi = new int[]{16842960, 16843161};
    /**
     * Its first value, 16843161, is the only entry of idsg8 and the second entry of idsi. The same
     * identifier therefore sits at position 0 here and in idsg8, but at position 1 in idsi.
     */
    public static int[] idsj = new int[]{16843161, 16843849, 16843850, 16843851};
    public static int[] idsk = new int[]{16842964, 16843919, 16844096, 2130903478, 2130903510, 2130903775, 2130903776, 2130903777, 2130904163};
    public static int[] idsu = new int[]{2130904154, 2130904155, 2130904159, 2130904160};
    public static int[] idsv = new int[]{2130903771, 2130903772, 2130903773};
    /**
     * A second zero-length array, distinct from idsd. idsd == idsz is false, though both have
     * length 0 and Arrays.equals reports them equal.
     */
    public static int[] idsz = new int[0];
    public static int[] idsA = new int[]{16843033, 2130904143, 2130904316, 2130904317};
    public static int[] idsB = new int[]{16843074, 2130904309, 2130904310, 2130904311};
    public static int[] idsC = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Holds 22 entries, positions 0 to 21. For example, indexZ3 = 21 reads the last value,
     * 2130904282. The next value up, indexa0 = 20 plus two, would already be out of range.
     */
    public static int[] idsD = new int[]{16842804, 2130903115, 2130903116, 2130903117, 2130903118, 2130903119, 2130903457, 2130903458, 2130903459, 2130903460, 2130903462, 2130903463, 2130903464, 2130903465, 2130903482, 2130903546, 2130903582, 2130903591, 2130903696, 2130903779, 2130904227, 2130904282};
    /**
     * The longest array here, with over 120 entries. Its first two values are the only ones below
     * 2130903043, and every value after them lies in the higher range. A scan for a low value can
     * stop once the higher range begins.
     */
    public static int[] idsE = new int[]{16842839, 16842926, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903055, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903075, 2130903080, 2130903087, 2130903088, 2130903089, 2130903090, 2130903113, 2130903167, 2130903186, 2130903187, 2130903188, 2130903189, 2130903190, 2130903199, 2130903200, 2130903234, 2130903245, 2130903301, 2130903302, 2130903303, 2130903305, 2130903306, 2130903307, 2130903308, 2130903333, 2130903335, 2130903357, 2130903388, 2130903435, 2130903440, 2130903441, 2130903447, 2130903452, 2130903469, 2130903470, 2130903474, 2130903475, 2130903477, 2130903619, 2130903638, 2130903782, 2130903783, 2130903784, 2130903785, 2130903788, 2130903789, 2130903790, 2130903791, 2130903792, 2130903793, 2130903794, 2130903795, 2130903796, 2130903993, 2130903994, 2130903995, 2130904017, 2130904019, 2130904047, 2130904049, 2130904050, 2130904051, 2130904076, 2130904081, 2130904083, 2130904084, 2130904129, 2130904130, 2130904189, 2130904250, 2130904252, 2130904253, 2130904254, 2130904256, 2130904257, 2130904258, 2130904259, 2130904270, 2130904271, 2130904336, 2130904337, 2130904339, 2130904340, 2130904399, 2130904414, 2130904415, 2130904416, 2130904417, 2130904418, 2130904419, 2130904420, 2130904421, 2130904422, 2130904423};
    public static int[] idsF = new int[]{2130903122, 2130903132, 2130903133, 2130903134, 2130903135, 2130903136, 2130903138, 2130903139, 2130903140, 2130903141, 2130903142, 2130903143, 2130903144, 2130903145, 2130903146, 2130903621, 2130903622, 2130903857, 2130903969, 2130903971, 2130904397, 2130904398};
    public static int[] idsc0 = new int[]{16843065, 2130903610, 2130903645, 2130903889, 2130904102, 2130904104, 2130904348, 2130904351, 2130904356};
    public static int[] idsl0 = new int[]{2130903085, 2130903130, 2130903478, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903614, 2130903884, 2130903961, 2130903985, 2130903987, 2130903988, 2130904061};
    public static int[] idsm0 = new int[]{16843072, 2130903363, 2130903663};
    /**
     * Positions 14 through 20 hold, in the same order, all seven values of idsf3. Position k of
     * idsf3 matches position k + 14 here. For example, 2130903985 is idsf3[3] and idsq0[17].
     */
    public static int[] idsq0 = new int[]{16843039, 16843040, 16843840, 2130903130, 2130903153, 2130903154, 2130903155, 2130903156, 2130903157, 2130903159, 2130903160, 2130903161, 2130903162, 2130903599, 2130903806, 2130903807, 2130903808, 2130903985, 2130903987, 2130903988, 2130903991, 2130904088, 2130904096, 2130904101};
    public static int[] idsO0 = new int[]{2130903094};
    public static int[] idsP0 = new int[]{2130904045, 2130904099};
    public static int[] idsQ0 = new int[]{16843071, 16843072, 2130903210, 2130903211, 2130903212, 2130903214, 2130903215, 2130903216, 2130903379, 2130903380, 2130903382, 2130903383, 2130903385};
    public static int[] idsS0 = new int[]{16843016, 2130903231, 2130903232, 2130903233};
    public static int[] idsT0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903237, 2130903238, 2130903242, 2130903243, 2130903246, 2130903247, 2130903248, 2130903250, 2130903251, 2130903252, 2130903253, 2130903254, 2130903255, 2130903256, 2130903261, 2130903262, 2130903263, 2130903265, 2130903281, 2130903282, 2130903283, 2130903284, 2130903285, 2130903286, 2130903287, 2130903496, 2130903611, 2130903625, 2130903630, 2130904063, 2130904088, 2130904096, 2130904106, 2130904272, 2130904287};
    public static int[] idsJ1 = new int[]{2130903236, 2130903257, 2130903258, 2130903259, 2130904085, 2130904119, 2130904121};
    public static int[] idsR1 = new int[]{2130903646, 2130903648, 2130903649};
    public static int[] idsV1 = new int[]{2130903277, 2130903280};
    public static int[] idsY1 = new int[]{2130903278, 2130903837, 2130904086};
    public static int[] idsc2 = new int[]{2130903292, 2130903293, 2130903294, 2130903386, 2130903512, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903519, 2130903527, 2130903593, 2130903861, 2130904070, 2130904072, 2130904164, 2130904319, 2130904321, 2130904322, 2130904329, 2130904332, 2130904335};
    public static int[] idsd2 = new int[]{2130903709, 2130903710};
    public static int[] idse2 = new int[]{16843173, 16843551, 16844359, 2130903095, 2130903692};
    public static int[] idsf2 = new int[]{16843015, 2130903191, 2130903201, 2130903202};
    /**
     * Starts with the same thirteen values as idsj2. idsj2 then inserts 16843189 and 16843190, so
     * 16843551 is position 13 here but position 15 there. Positions must not be carried between
     * the two arrays.
     */
    public static int[] idsg2 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903100, 2130903103, 2130903148, 2130903149, 2130903150, 2130903229, 2130903368, 2130903369, 2130903456, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580, 2130903601, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903743, 2130903744, 2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903752, 2130903753, 2130903754, 2130903755, 2130903756, 2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903769, 2130903774, 2130903939, 2130903940, 2130904001, 2130904009, 2130904015, 2130904040, 2130904041, 2130904042, 2130904359, 2130904361, 2130904363, 2130904404};
    /**
     * Shares its long run of 2130903711 upward with idsg2 and idsj2. Its leading values differ
     * from theirs, so the run begins at a different position in each array.
     */
    public static int[] idsh2 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903148, 2130903149, 2130903150, 2130903229, 2130903269, 2130903270, 2130903271, 2130903272, 2130903273, 2130903365, 2130903368, 2130903369, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580, 2130903601, 2130903703, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903743, 2130903744, 2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903752, 2130903753, 2130903754, 2130903755, 2130903756, 2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903769, 2130903770, 2130903774};
    public static int[] idsi2 = new int[]{2130903371, 2130904014};
    public static int[] idsj2 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903100, 2130903103, 2130903148, 2130903149, 2130903150, 2130903229, 2130903364, 2130903368, 2130903369, 2130903434, 2130903456, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580, 2130903601, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903743, 2130903744, 2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903753, 2130903754, 2130903755, 2130903756, 2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903769, 2130903774, 2130903939, 2130903940, 2130904001, 2130904009, 2130904015, 2130904042, 2130904361, 2130904363};
    public static int[] idsk2 = new int[]{2130903691, 2130904162};
    public static int[] idsl2 = new int[]{16842931, 2130903706, 2130903707, 2130903708, 2130903757, 2130903767, 2130903768};
    public static int[] idsm2 = new int[]{2130903111, 2130903411, 2130903412, 2130903413, 2130903414, 2130903415, 2130903416, 2130903418, 2130903419, 2130903420, 2130903886};
    public static int[] idsn2 = new int[]{2130903108, 2130903109, 2130903147, 2130903300, 2130903461, 2130903598, 2130904128, 2130904293};
    public static int[] idso2 = new int[]{2130903478};
    public static int[] idsp2 = new int[]{2130903291, 2130903478, 2130903520, 2130903521, 2130903611, 2130904106, 2130904111};
    public static int[] idsw2 = new int[]{2130903151, 2130903152};
    public static int[] idsz2 = new int[]{16842766, 2130903130, 2130903131, 2130903166, 2130903478, 2130903496, 2130903535, 2130903536, 2130903611, 2130903623, 2130903860, 2130904036, 2130904063, 2130904088, 2130904096, 2130904106, 2130904391};
    /**
     * A one-entry array whose value equals idsw2[0]. Position 0 gives the same number from either
     * array, but idsw2 also has a position 1 that this array lacks.
     */
    public static int[] idsP2 = new int[]{2130903151};
    public static int[] idsR2 = new int[]{2130903680, 2130903780};
    public static int[] idsU2 = new int[]{2130903583, 2130903584, 2130903585, 2130903586, 2130903587, 2130903588, 2130903589};
    public static int[] idsV2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903581, 2130903590, 2130903591, 2130903592, 2130904368};
    public static int[] idsW2 = new int[]{16843017, 16843264, 2130903595};
    /**
     * Holds three entries. idsb3 keeps only the first and last of them, so 16842961 is position 2
     * here and position 1 in idsb3.
     */
    public static int[] idsa3 = new int[]{16842755, 16842960, 16842961};
    public static int[] idsb3 = new int[]{16842755, 16842961};
    public static int[] idsc3 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static int[] idsd3 = new int[]{16843173, 16844052};
    public static int[] idse3 = new int[]{2130903097, 2130903163, 2130903185, 2130903387, 2130903408, 2130903639, 2130903640, 2130903641, 2130903642, 2130903983, 2130904065, 2130904066, 2130904067, 2130904406};
    /**
     * Every value here also appears, in the same order, at positions 14 to 20 of idsq0. A loop
     * over this array visits the same identifiers as idsq0 read from 14 to 20.
     */
    public static int[] idsf3 = new int[]{2130903806, 2130903807, 2130903808, 2130903985, 2130903987, 2130903988, 2130903991};
    public static int[] idsg3 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903410, 2130903597, 2130903939, 2130903941, 2130904359, 2130904361, 2130904363};
    /**
     * Matches idsj3 in its first sixteen entries. It then holds 2130904408 to 2130904412, while
     * idsj3 holds 2130904407 to 2130904411. 2130904408 is therefore position 16 here and 17 in
     * idsj3.
     */
    public static int[] idsh3 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903410, 2130903597, 2130903939, 2130903941, 2130904361, 2130904363, 2130904408, 2130904409, 2130904410, 2130904411, 2130904412};
    public static int[] idsi3 = new int[]{2130903410, 2130903456, 2130903597, 2130903689, 2130903941, 2130904001, 2130904003, 2130904004, 2130904005, 2130904006, 2130904122, 2130904361};
    public static int[] idsj3 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903410, 2130903597, 2130903939, 2130903941, 2130904361, 2130904363, 2130904407, 2130904408, 2130904409, 2130904410, 2130904411};
    public static int[] idsk3 = new int[]{2130903597, 2130903941, 2130903942, 2130903943, 2130903972, 2130903974, 2130903975, 2130904365, 2130904366, 2130904367, 2130904401, 2130904402, 2130904403};
    /**
     * Holds 76 entries. The long rising run from 2130903711 skips 2130903745 and 2130903757, so
     * position and value do not advance together across those gaps.
     */
    public static int[] idsl3 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130903148, 2130903149, 2130903150, 2130903229, 2130903368, 2130903369, 2130903601, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903743, 2130903744, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903752, 2130903753, 2130903754, 2130903755, 2130903756, 2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903769, 2130903774, 2130903858, 2130903863, 2130903888, 2130903892};
    public static int[] idsm3 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130903445, 2130903450, 2130903882, 2130904105};
    public static int[] idsn3 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static int[] idso3 = new int[]{2130903643, 2130903647};
    public static int[] idsr3 = new int[]{16843436, 16843437};
    public static int[] idss3 = new int[]{2130903123, 2130903124, 2130903125, 2130903126};
    public static int[] idsx3 = new int[]{2130903809, 2130903810, 2130903811, 2130903812, 2130903813, 2130903814};
    public static int[] idsy3 = new int[]{16843296, 16843916, 2130904114, 2130904115, 2130904116, 2130904117};
    public static int[] idsF3 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903130, 2130903131, 2130903396, 2130903478, 2130903624, 2130903626, 2130903627, 2130903628, 2130903631, 2130903632, 2130904063, 2130904088, 2130904096, 2130904165, 2130904166, 2130904334};
    public static int[] idsa4 = new int[]{16842766, 2130903235, 2130904085, 2130904121};
    public static int[] idsf4 = new int[]{16843277, 2130903421, 2130903422, 2130903423, 2130903424, 2130903968, 2130904048, 2130904428, 2130904429, 2130904430};
    public static int[] idso4 = new int[]{16843191, 16843192, 16843193, 16843194, 2130903661, 2130903673, 2130903674, 2130903681, 2130903682, 2130903686};
    public static int[] idsz4 = new int[]{16843237, 2130903213, 2130903237, 2130903239, 2130903240, 2130903241, 2130903242, 2130904063, 2130904088, 2130904096, 2130904156, 2130904165, 2130904166};
    public static int[] idsK4 = new int[]{16843015, 2130903191, 2130903193, 2130903195, 2130903196, 2130903201, 2130903228, 2130903244, 2130903499, 2130903506, 2130904393};
    public static int[] idsV4 = new int[]{2130904157, 2130904158};
    public static int[] idsW4 = new int[]{2130903446, 2130903448, 2130903449, 2130903451, 2130903697};
    public static int[] idsb5 = new int[]{2130903201, 2130904393};
    /**
     * Its two values, 2130904088 and 2130904096, also occur inside many larger arrays, such as
     * positions 21 and 22 of idsq0. Each occurrence belongs to its own array's layout.
     */
    public static int[] idse5 = new int[]{2130904088, 2130904096};
    public static int[] idsh5 = new int[]{2130904296, 2130904297, 2130904298, 2130904352, 2130904353, 2130904354};
    public static int[] idsi5 = new int[]{16843958, 16844159, 2130903779};
    /**
     * Differs from idsi5 only at position 0. Positions 1 and 2 hold the same values in both
     * arrays.
     */
    public static int[] idsm5 = new int[]{16842804, 16844159, 2130903779};
    public static int[] idsq5 = new int[]{2130903279, 2130903690};
    public static int[] idsr5 = new int[]{2130903799, 2130903801, 2130903961, 2130904174, 2130904320};
    public static int[] idsx5 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static int[] idsy5 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903056, 2130903076, 2130903078, 2130903096, 2130903372, 2130903631, 2130903632, 2130903970, 2130904103, 2130904342};
    public static int[] idsz5 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130904035, 2130904167};
    public static int[] idsA5 = new int[]{2130903893, 2130903894, 2130903895, 2130903896, 2130903897, 2130903898};
    public static int[] idsB5 = new int[]{2130903100, 2130903103, 2130903456, 2130903938, 2130903940, 2130904001, 2130904040, 2130904041, 2130904042, 2130904361};
    public static int[] idsC5 = new int[]{2130903973, 2130903976};
    public static int[] idsD5 = new int[]{2130903106, 2130903409, 2130903703, 2130903899, 2130903939, 2130904107};
    public static int[] idsE5 = new int[]{2130903425, 2130903704};
    public static int[] idsF5 = new int[]{2130904224, 2130904225, 2130904226};
    public static int[] idsG5 = new int[]{16843093, 16843097, 16843173, 2130903805, 2130904088};
    public static int[] idsM5 = new int[]{2130903130, 2130903478, 2130903659, 2130903660, 2130903665, 2130903666, 2130903670, 2130903671, 2130903672, 2130903684, 2130903685, 2130903686, 2130903695, 2130903883};
    public static int[] idsb6 = new int[]{2130903604, 2130903668, 2130903885, 2130903985, 2130903991};
    public static int[] idsc6 = new int[]{16842931, 16842964, 16842973, 16843039, 2130903169, 2130903448, 2130903449, 2130903467, 2130903478, 2130903604, 2130903660, 2130903662, 2130903664, 2130903665, 2130903666, 2130903667, 2130903672, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903683, 2130903686, 2130903687, 2130903883, 2130904088, 2130904096, 2130904168, 2130904169, 2130904170, 2130904171, 2130904343};
    public static int[] idsK6 = new int[]{2130903276, 2130904223};
    public static int[] idsL6 = new int[]{2130903112, 2130903453, 2130903454, 2130903455, 2130903778, 2130903854, 2130903862, 2130903944, 2130903966, 2130903978, 2130904064, 2130904137, 2130904138, 2130904139, 2130904140, 2130904141, 2130904344, 2130904345, 2130904346};
    public static int[] idsM6 = new int[]{16843126, 16843465, 2130903982};
    public static int[] idsN6 = new int[]{2130904153};
    public static int[] idsO6 = new int[]{16842972, 16843551, 2130903745, 2130903939, 2130904404};
    public static int[] idsP6 = new int[]{2130903837};
    public static int[] idsR6 = new int[]{2130903890, 2130904396};
    public static int[] idsS6 = new int[]{2130903984, 2130903990};
    public static int[] idsT6 = new int[]{16842948, 16842987, 16842993, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903705, 2130904062, 2130904127, 2130904144};
    public static int[] idsU6 = new int[]{2130903653};
    public static int[] idsW6 = new int[]{2130903158};
    public static int[] idsY6 = new int[]{16842804, 16843087, 16843088, 2130903426, 2130903428, 2130903478, 2130903594, 2130903612, 2130903961, 2130904165, 2130904166, 2130904318};
    public static int[] idsZ6 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130903101, 2130903102, 2130903114, 2130903281, 2130903362, 2130903427, 2130903600, 2130903604, 2130903612, 2130903633, 2130903702, 2130904043, 2130904044, 2130904073, 2130904074, 2130904075, 2130904172, 2130904181, 2130904392, 2130904405};
    public static int[] idsa7 = new int[]{2130903391, 2130903392, 2130903393, 2130903394, 2130903395, 2130903397, 2130903398, 2130903399, 2130903400, 2130903401};
    public static int[] idsl7 = new int[]{2130903379, 2130903380, 2130903381, 2130903382, 2130903383, 2130903384, 2130903385, 2130904088, 2130904096, 2130904165, 2130904166};
    public static int[] idsm7 = new int[]{16843039, 16843040, 16843840, 2130903130, 2130903153, 2130903390, 2130904088, 2130904096};
    public static int[] idss7 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130903602, 2130903603, 2130903693, 2130903694, 2130903891, 2130904294, 2130904295, 2130904299, 2130904300, 2130904301, 2130904306, 2130904307, 2130904308, 2130904312, 2130904313, 2130904314, 2130904348, 2130904349, 2130904350, 2130904355};
    public static int[] idsR7 = new int[]{2130904124, 2130904125, 2130904126};
    public static int[] idsS7 = new int[]{16843039, 2130903077, 2130903104, 2130903127, 2130903130, 2130903131, 2130903478, 2130903855, 2130904088, 2130904096};
    public static int[] idsd8 = new int[]{16842930, 16843126, 16843131, 16843362, 2130904018};
    public static int[] idse8 = new int[]{16842960, 2130903370};
    public static int[] idsf8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * One entry, the same value as idsi[1] and idsj[0]. Only index 0 is legal here.
     */
    public static int[] idsg8 = new int[]{16843161};
    public static int[] idsh8 = new int[]{2130903429};
    public static int[] idsi8 = new int[]{16843044, 16843045, 16843074, 2130904109, 2130904136, 2130904185, 2130904186, 2130904190, 2130904302, 2130904303, 2130904304, 2130904347, 2130904357, 2130904358};
    public static int[] idsj8 = new int[]{2130904393};
    public static int[] idsl8 = new int[]{16842754, 16842994, 16843087};
    /**
     * Ascending, with 27 entries. Position p holds 2130904193 + p only up to p = 21, which gives
     * 2130904214. At p = 22 the value jumps to 2130904216 because 2130904215 is absent, and
     * 2130904218 is missing further on.
     */
    public static int[] idsm8 = new int[]{2130904193, 2130904194, 2130904195, 2130904196, 2130904197, 2130904198, 2130904199, 2130904200, 2130904201, 2130904202, 2130904203, 2130904204, 2130904205, 2130904206, 2130904207, 2130904208, 2130904209, 2130904210, 2130904211, 2130904212, 2130904213, 2130904214, 2130904216, 2130904217, 2130904219, 2130904220, 2130904221};
    public static int[] idsn8 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903582, 2130903591, 2130904227, 2130904282};
    public static int[] idsB8 = new int[]{2130904277};
    /**
     * Holds exactly 72 entries, positions 0 to 71. That is the smallest array here on which every
     * index field's value, up to indexV9 = 71, is a legal position.
     */
    public static int[] idsD8 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903174, 2130903175, 2130903176, 2130903177, 2130903178, 2130903179, 2130903180, 2130903181, 2130903182, 2130903183, 2130903184, 2130903402, 2130903403, 2130903404, 2130903405, 2130903406, 2130903407, 2130903486, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903493, 2130903500, 2130903501, 2130903502, 2130903503, 2130903504, 2130903505, 2130903507, 2130903508, 2130903511, 2130903606, 2130903607, 2130903608, 2130903609, 2130903615, 2130903616, 2130903617, 2130903618, 2130903996, 2130903997, 2130903998, 2130903999, 2130904000, 2130904011, 2130904012, 2130904013, 2130904032, 2130904033, 2130904034, 2130904088, 2130904096, 2130904146, 2130904147, 2130904148, 2130904149, 2130904150, 2130904151, 2130904152, 2130904178, 2130904179, 2130904180};
    public static int[] idsW9 = new int[]{16842804, 2130903494, 2130903495};
    /**
     * Holds 30 entries. The six values 2130903373 to 2130903378 sit at positions 5 to 10 here and
     * at positions 3 to 8 in idsa, an offset of two between the arrays.
     */
    public static int[] idsaa = new int[]{16842927, 16843072, 2130903192, 2130903289, 2130903290, 2130903373, 2130903374, 2130903375, 2130903376, 2130903377, 2130903378, 2130903798, 2130903800, 2130903856, 2130903883, 2130903959, 2130903960, 2130904018, 2130904173, 2130904175, 2130904176, 2130904319, 2130904323, 2130904324, 2130904325, 2130904326, 2130904327, 2130904328, 2130904330, 2130904331};
    public static int[] idsba = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903130};
    public static int[] idska = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130904359};
    public static int[] idsla = new int[]{16842960, 2130903120, 2130903366, 2130903367, 2130903472, 2130903704, 2130903936, 2130904001, 2130904145, 2130904360, 2130904362};
    public static int[] idsma = new int[]{2130903370, 2130904057, 2130904058, 2130904059, 2130904060};
    public static int[] idsna = new int[]{16842752, 16842970, 2130903986, 2130903989, 2130904292};
    public static int[] idsoa = new int[]{16842964, 2130903130, 2130903131};
    /**
     * One entry, 16842948. The same value starts idsT6 and idsl3 and appears at position 1 of
     * idsm3.
     */
    public static int[] idspa = new int[]{16842948};
    /**
     * Last array, with three entries, so positions 0 to 2 are legal. A field such as indexJ = 3
     * throws ArrayIndexOutOfBoundsException here. As with every array in the class, a write
     * through this public field changes what later readers see.
     */
    public static int[] idsqa = new int[]{16842960, 16842994, 16842995};
}
