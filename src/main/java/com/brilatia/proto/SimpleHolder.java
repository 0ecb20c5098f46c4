/*
 * Defines NameMessage, a one-field message that holds a name string as field 1 in protobuf nano
 * format. writeTo and computeSerializedSize both skip an empty name, and mergeFrom reads it from
 * tag 10. With no constructor, name starts as null and must be set before writing or sizing, since
 * both call equals on it.
 */
package com.brilatia.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

public interface SimpleHolder {

    final class NameMessage extends com.google.protobuf.nano.MessageNano {

        public String name;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.name.equals("")) {
                output.writeString(1, this.name);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
            }
            return size;
        }

        @Override
        public NameMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Reads fields until the end of input (tag 0); unknown fields are skipped.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 10 is field 1 as a length-delimited string (1*8+2); a later occurrence
                    // overwrites an earlier one.
                    case 10:
                        this.name = input.readString();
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
