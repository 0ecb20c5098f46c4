package com.brilatia.proto;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

public interface TagHolder {

    /**
     * There is no clear() or constructor, so key and value start null. Both must be set before
     * writeTo or computeSerializedSize, which call equals on them. Empty strings are omitted.
     */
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
            int size = super.computeSerializedSize();
            if (!this.key.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
            }
            if (!this.value.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
            }
            return size;
        }
    }
}
