/*
 * Defines MetricsMessage, which holds two optional maps keyed by string: one of double values in
 * field 1 and one of long values in field 2, in protobuf nano format. writeTo and
 * computeSerializedSize handle a map only when it is non-null and must use the same field numbers
 * and type codes. mergeFrom adds one entry for each occurrence of either field.
 */
package com.brilatia.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;
import java.util.Map;

public interface MetricsHolder {

    final class MetricsMessage extends com.google.protobuf.nano.MessageNano {

        public Map<String, Double> doubleValues;
        public Map<String, Long> longValues;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.doubleValues != null) {
                com.google.protobuf.nano.InternalNano.serializeMapField(output, this.doubleValues, 1, 9, 1);
            }
            if (this.longValues != null) {
                // Type code 3 is int64 for the long values, against 1 for the doubles above, so
                // the two maps encode their values differently.
                com.google.protobuf.nano.InternalNano.serializeMapField(output, this.longValues, 2, 9, 3);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.doubleValues != null) {
                size += com.google.protobuf.nano.InternalNano.computeMapFieldSize(this.doubleValues, 1, 9, 1);
            }
            if (this.longValues != null) {
                size += com.google.protobuf.nano.InternalNano.computeMapFieldSize(this.longValues, 2, 9, 3);
            }
            return size;
        }

        @Override
        public MetricsMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Reads fields until the end of input (tag 0); unknown fields are skipped.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.doubleValues = com.google.protobuf.nano.InternalNano.mergeMapEntry(input, this.doubleValues,
                                com.google.protobuf.nano.MapFactories.getMapFactory(), 9, 1, null, 10, 17);
                        break;
                    case 18:
                        // Value tag 16 is field 2 as a varint, the int64 encoding, where the
                        // double map uses 17 for a fixed 64-bit value. A repeated key replaces the
                        // earlier value.
                        this.longValues = com.google.protobuf.nano.InternalNano.mergeMapEntry(input, this.longValues,
                                com.google.protobuf.nano.MapFactories.getMapFactory(), 9, 3, null, 10, 16);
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
