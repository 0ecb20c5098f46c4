/*
 * Defines Request and the Attachment message it carries. Request bundles a repeated list of
 * Attachment messages with optional AppInfo, Report and Record messages. An Attachment holds a
 * type string, a byte payload and an int flags value. Request.writeTo writes each present part as
 * a length-delimited field whose length prefix comes from that part's computeSerializedSize, and
 * mergeFrom builds the nested objects as their tags arrive. Attachment.emptyArray supplies the
 * zero-length array that Request.clear stores in attachments.
 */
package com.brilatia.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;
import java.util.Arrays;

public interface RequestHolder {

    final class Attachment extends com.google.protobuf.nano.MessageNano {

        /**
         * Lazily created zero-length array shared by every caller of emptyArray. It is volatile so
         * that threads reading without the lock see the assignment made under it.
         */
        private static volatile Attachment[] cachedArray;
        public String type;
        public byte[] data;
        public int flags;

        /**
         * Checks once without the lock and again inside it, so only one array is ever assigned
         * even when threads race on the first call.
         */
        public static Attachment[] emptyArray() {
            if (cachedArray == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (cachedArray == null) {
                        cachedArray = new Attachment[0];
                    }
                }
            }
            return cachedArray;
        }

        public Attachment() {
            clear();
        }

        /**
         * Resets to the values writeTo treats as absent: empty type, the library's empty byte
         * array and zero flags. A cachedSize of -1 forces the size to be recomputed.
         */
        public Attachment clear() {
            this.type = "";
            this.data = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            this.flags = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.type.equals("")) {
                output.writeString(1, this.type);
            }
            // Arrays.equals compares contents, so any zero-length data array is skipped, not only
            // the shared empty one.
            if (!Arrays.equals(this.data, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(2, this.data);
            }
            if (this.flags != 0) {
                output.writeInt32(3, this.flags);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.type.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.type);
            }
            if (!Arrays.equals(this.data, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(2, this.data);
            }
            if (this.flags != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.flags);
            }
            return size;
        }

        @Override
        public Attachment mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Reads fields until the end of input (tag 0); unknown fields are skipped.
            while (true) {
                // Tag 18 is field 2 as length-delimited bytes, and 24 is field 3 as a varint; a
                // later occurrence overwrites an earlier one.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.type = input.readString();
                        break;
                    case 18:
                        this.data = input.readBytes();
                        break;
                    case 24:
                        this.flags = input.readInt32();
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

    final class Request extends com.google.protobuf.nano.MessageNano {

        /**
         * Repeated field 1. After clear it holds the shared array from Attachment.emptyArray,
         * which writeTo skips because its length is 0.
         */
        public Attachment[] attachments;
        public AppInfoHolder.AppInfo appInfo;
        public DetailHolder.Report detail;
        public RecordHolder.Record record;

        public Request() {
            clear();
        }

        /**
         * Sets the nested messages to null, meaning absent, rather than clearing existing
         * instances in place.
         */
        public Request clear() {
            this.attachments = Attachment.emptyArray();
            this.appInfo = null;
            this.detail = null;
            this.record = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Each non-null attachment is written as its own field 1 entry, in array order.
            if (this.attachments != null && this.attachments.length > 0) {
                for (Attachment attachment : this.attachments) {
                    if (attachment != null) {
                        output.writeMessage(1, attachment);
                    }
                }
            }
            if (this.appInfo != null) {
                output.writeMessage(2, this.appInfo);
            }
            if (this.detail != null) {
                output.writeMessage(3, this.detail);
            }
            if (this.record != null) {
                output.writeMessage(4, this.record);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Each nested message's size includes its own computeSerializedSize, so the string
            // fields of a Report or Record must already be set when this runs.
            int size = super.computeSerializedSize();
            if (this.attachments != null && this.attachments.length > 0) {
                for (Attachment attachment : this.attachments) {
                    if (attachment != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, attachment);
                    }
                }
            }
            if (this.appInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.appInfo);
            }
            if (this.detail != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.detail);
            }
            if (this.record != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, this.record);
            }
            return size;
        }

        @Override
        public Request mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Reads fields until the end of input (tag 0); unknown fields are skipped.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // Each attachment is parsed into a new instance and appended, so the array
                        // grows by one per field 1 entry and keeps input order. Arrays.copyOf
                        // returns a new array, so appending after clear leaves the shared empty
                        // array untouched.
                        Attachment attachmentsEntry = new Attachment();
                        input.readMessage(attachmentsEntry);
                        this.attachments = Arrays.copyOf(this.attachments == null ? new Attachment[0] : this.attachments, (this.attachments == null ? 0 : this.attachments.length) + 1);
                        this.attachments[this.attachments.length - 1] = attachmentsEntry;
                        break;
                    case 18:
                        // A nested message is created on first occurrence and reused afterwards,
                        // so a repeated field 2 merges into the same AppInfo.
                        if (this.appInfo == null) {
                            this.appInfo = new AppInfoHolder.AppInfo();
                        }
                        input.readMessage(this.appInfo);
                        break;
                    case 26:
                        // A Report created here keeps null string fields for any field the input
                        // does not supply.
                        if (this.detail == null) {
                            this.detail = new DetailHolder.Report();
                        }
                        input.readMessage(this.detail);
                        break;
                    case 34:
                        if (this.record == null) {
                            this.record = new RecordHolder.Record();
                        }
                        input.readMessage(this.record);
                        break;
                    default:
                        // A false result ends the read early, returning what has been read. Other
                        // unknown fields are skipped without being stored.
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }
}
