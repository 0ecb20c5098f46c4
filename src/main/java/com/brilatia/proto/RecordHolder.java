/*
 * Defines Record, a five-field message of two 64-bit times and three strings, in protobuf nano
 * format. writeTo skips zero numbers and empty strings, computeSerializedSize counts exactly the
 * same fields, and mergeFrom reads them back by tag. Record has no constructor or clear, so token,
 * message and status start as null. They must be set before writeTo or computeSerializedSize, both
 * of which call equals on them.
 */
package com.brilatia.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

public interface RecordHolder {

    final class Record extends com.google.protobuf.nano.MessageNano {

        public long startTime;
        public String token;
        public long endTime;
        public String message;
        public String status;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A negative startTime is still written and takes ten varint bytes, since only zero is
            // skipped.
            if (this.startTime != 0) {
                output.writeInt64(1, this.startTime);
            }
            if (!this.token.equals("")) {
                output.writeString(2, this.token);
            }
            if (this.endTime != 0) {
                output.writeInt64(3, this.endTime);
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
            // Must match writeTo field for field, because the result becomes this record's length
            // prefix when it is nested in a Request.
            int size = super.computeSerializedSize();
            if (this.startTime != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.startTime);
            }
            if (!this.token.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.token);
            }
            if (this.endTime != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, this.endTime);
            }
            if (!this.message.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.message);
            }
            if (!this.status.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.status);
            }
            return size;
        }

        @Override
        public Record mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Reads fields until the end of input (tag 0); unknown fields are skipped.
            while (true) {
                // Tags 8 and 24 are the two times as varints (fields 1 and 3). 18, 34 and 42 are
                // fields 2, 4 and 5 as length-delimited strings.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.startTime = input.readInt64();
                        break;
                    case 18:
                        this.token = input.readString();
                        break;
                    case 24:
                        this.endTime = input.readInt64();
                        break;
                    case 34:
                        this.message = input.readString();
                        break;
                    case 42:
                        this.status = input.readString();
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
