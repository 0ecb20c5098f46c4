package com.brilatia.proto;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

public interface RecordHolder {

    /**
     * There is no clear() or constructor, so token, message and status start null and must be set
     * before writing or sizing. startTime and endTime are omitted when 0, and empty strings are
     * omitted too. Fields 1 to 5 go out in order, with matching conditions in
     * computeSerializedSize.
     */
    final class Record extends com.google.protobuf.nano.MessageNano {

        public long startTime;
        public String token;
        public long endTime;
        public String message;
        public String status;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.startTime != 0) {
                output.o(1, this.startTime);
            }
            if (!this.token.equals("")) {
                output.writeString(2, this.token);
            }
            if (this.endTime != 0) {
                output.o(3, this.endTime);
            }
            if (!this.message.equals("")) {
                output.writeString(4, this.message);
            }
            if (!this.status.equals("")) {
                output.writeString(5, this.status);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.startTime != 0) {
                size += CodedOutputByteBufferNano.s(1, this.startTime);
            }
            if (!this.token.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.token);
            }
            if (this.endTime != 0) {
                size += CodedOutputByteBufferNano.s(3, this.endTime);
            }
            if (!this.message.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.message);
            }
            if (!this.status.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.status);
            }
            return size;
        }
    }
}
