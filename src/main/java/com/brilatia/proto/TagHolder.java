/*
 * Defines KeyValue, a message of two strings, key in field 1 and value in field 2, in protobuf
 * nano format; Report stores its splits as an array of these. Both fields must be non-null before
 * writeTo or computeSerializedSize, which call equals on them. An empty string in either field is
 * left off the wire, and mergeFrom sets each field from tags 10 and 18.
 */
package com.brilatia.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

public interface TagHolder {

    final class KeyValue extends com.google.protobuf.nano.MessageNano {

        public String key;
        public String value;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.key.equals("")) {
                output.writeString(1, this.key);
            }
            if (!this.value.equals("")) {
                output.writeString(2, this.value);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // For key "ab" and value "" the size is 1 tag byte + 1 length byte + 2 = 4; the empty
            // value adds nothing.
            int size = super.computeSerializedSize();
            if (!this.key.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
            }
            if (!this.value.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
            }
            return size;
        }

        @Override
        public KeyValue mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Reads fields until the end of input (tag 0); unknown fields are skipped.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.key = input.readString();
                        break;
                    case 18:
                        this.value = input.readString();
                        break;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }
}
