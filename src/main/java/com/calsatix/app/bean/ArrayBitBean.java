/*
 * Reads and writes bit fields that start at any bit of a byte array and may span several bytes.
 * Bit j of a byte has weight 2^j, bits are counted from bit 0 of byte 0 upward, and a field's
 * lowest bit sits at its lowest position. All three methods walk the bytes in the same way.
 */
package com.calsatix.app.bean;

public class ArrayBitBean {

    private final static String TAG = "ArrayBitBean";
    private final static int byte_len = 8;//一个byte有8位

    /**
     * Zeroes bit_len bits starting at bit_index. For bit_index 5 and bit_len 6, the method clears
     * bits 5 to 7 of byte 0, leaving 3 bits, then clears bits 0 to 2 of byte 1. It returns -1 and
     * touches nothing when the field runs past arr_len bytes, and 0 otherwise.
     */
    static int clearArrayBitValue(byte[] arr, int arr_len, int bit_index, int bit_len){
        int arr_bit_len = arr_len * byte_len;

        int array_start_index = 0;
        int array_end_index = 0;
        int left_bit_len = 0;
        int bit_start_index = 0;
        int bit_end_index = 0;

        //预防溢出
        if (bit_index + bit_len > arr_bit_len){
            return -1;
        }

        //计算起始索引
        array_start_index = bit_index / byte_len;
        // When the field ends exactly on a byte boundary, this index is one past the last byte
        // used. By then left_bit_len is 0, so that last pass touches nothing.
        array_end_index = (bit_index + bit_len) / byte_len;
        left_bit_len = bit_len;
        for (int i = array_start_index; i <= array_end_index; i++){

            if (i == array_start_index){
                bit_start_index = bit_index % byte_len;
            }
            else {
                bit_start_index = 0;
            }

            if (bit_start_index + left_bit_len >= byte_len){
                bit_end_index = byte_len;
                left_bit_len -= (bit_end_index - bit_start_index);
            }
            else {
                bit_end_index = bit_start_index + left_bit_len;
                left_bit_len = 0;
            }

            for (int j = bit_start_index; j < bit_end_index; j++){
                //清除当前数组的对应位
                arr[i] &= ~(1 << j);
            }
        }

        return 0;
    }

    /**
     * Writes the low bit_len bits of value, lowest bit first, and ignores the higher bits. Value 5
     * (binary 101) with bit_index 6 and bit_len 3 sets bit 6 of byte 0, clears bit 7, and sets bit
     * 0 of byte 1. The field is zeroed first because OR writes can only turn bits on.
     */
    static int setArrayBitValue(byte[] arr, int arr_len, int value, int bit_index, int bit_len){
        int arr_bit_len = arr_len * byte_len;

        int array_start_index = 0;
        int array_end_index = 0;
        int left_bit_len = 0;
        int setted_bit_len = 0;
        int bit_start_index = 0;
        int bit_end_index = 0;

        //预防溢出
        if (bit_index + bit_len > arr_bit_len){
            return -1;
        }

        //将该区域先清空
        clearArrayBitValue(arr, arr_len, bit_index, bit_len);

        //计算起始索引
        array_start_index = bit_index / byte_len;
        array_end_index = (bit_index + bit_len) / byte_len;
        left_bit_len = bit_len;
        for (int i = array_start_index; i <= array_end_index; i++){

            if (i == array_start_index){
                bit_start_index = bit_index % byte_len;
            }
            else {
                bit_start_index = 0;
            }

            if (bit_start_index + left_bit_len >= byte_len){
                bit_end_index = byte_len;
                left_bit_len -= (bit_end_index - bit_start_index);
            }
            else {
                bit_end_index = bit_start_index + left_bit_len;
                left_bit_len = 0;
            }

            for (int j = bit_start_index; j < bit_end_index; j++){
                //找到当前数组的对应位置
                arr[i] |= (((value >> setted_bit_len) & 0x01) << j);
                setted_bit_len++;
            }
        }

        return 0;
    }

    /**
     * Mirrors setArrayBitValue: writing 5 into a 3-bit field and reading it back gives 5. No sign
     * extension is done. A field that runs past arr_len bytes returns -1.
     */
    static int getArrayBitValue(byte[] arr, int arr_len, int bit_index, int bit_len){
        int arr_bit_len = arr_len * byte_len;

        int result = 0;
        int array_start_index = 0;
        int array_end_index = 0;
        int left_bit_len = 0;
        int setted_bit_len = 0;
        int bit_start_index = 0;
        int bit_end_index = 0;

        //预防溢出
        if (bit_index + bit_len > arr_bit_len){
            return -1;
        }

        //计算起始索引
        array_start_index = bit_index / byte_len;
        array_end_index = (bit_index + bit_len) / byte_len;
        left_bit_len = bit_len;//设置剩余要读取的长度
        for (int i = array_start_index; i <= array_end_index; i++){

            if (i == array_start_index){
                //在数组首个字节中，左边的去掉
                bit_start_index = bit_index % byte_len;
            }
            else {
                bit_start_index = 0;
            }

            if (bit_start_index + left_bit_len >= byte_len){
                bit_end_index = byte_len;
                left_bit_len -= (bit_end_index - bit_start_index);
            }
            else {
                bit_end_index = bit_start_index + left_bit_len;
                left_bit_len = 0;
            }

            for (int j = bit_start_index; j < bit_end_index; j++){
                //找到当前数组的对应位置
                result |= (((arr[i] >> j) & 0x01) << setted_bit_len);
                setted_bit_len++;
            }
        }


        return result;
    }
}
