/*
 * Stand-in for libHW_H265dec_Andr.so, the maker's H.265 decoder library that JniFun's static block
 * loads. Nothing calls into it from Java, so the stand-in is an empty library.
 */
