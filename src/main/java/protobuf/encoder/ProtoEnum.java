package protobuf.encoder;

/**
 * An enum with its own protobuf number (what firebase-encoders-proto's ProtoEnum is; that library
 * is not served): ProtobufDataEncoder writes getNumber() instead of the ordinal.
 */
public interface ProtoEnum {
    int getNumber();
}
