/*
 * Describes one form field whose rules are fixed and whose value can change, and carries it
 * between screens inside a Parcel. writeToParcel writes the label, the inputType, the four flags
 * as 1 or 0, and then the value. The Parcel constructor reads them back in exactly that order, so
 * the two methods must always change together. Only the value can change after construction.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One field of the register, account and address forms: its label, input type and rules, and the
 * value typed in it. Parcelable, so the forms travel to their screens in an Intent.
 */
public class RegisterField implements Parcelable {

    private final String label;
    private final int inputType;
    private final boolean required;
    private final boolean password;
    private final boolean passwordConfirmation;
    private final boolean enabled;
    private String value;

    public RegisterField(String label, int inputType, boolean required, boolean password, boolean passwordConfirmation, boolean enabled) {
        this.label = label;
        this.inputType = inputType;
        this.required = required;
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;
        this.enabled = enabled;
    }

    protected RegisterField(Parcel in) {
        // Java evaluates arguments left to right, and that is what keeps the reads in write order:
        // label, inputType, required, password, passwordConfirmation and enabled. Any non-zero int
        // comes back as true.
        this(in.readString(), in.readInt(), in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readInt() != 0);
        // value is read last because it was written last. It may be null, since writeString
        // accepts null.
        value = in.readString();
    }

    public String getLabel() { return label; }

    public int getInputType() { return inputType; }

    public boolean isRequired() { return required; }

    public boolean isPassword() { return password; }

    public boolean isPasswordConfirmation() { return passwordConfirmation; }

    public boolean isEnabled() { return enabled; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    @Override
    public int describeContents() {
        // 0 because the field holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeInt(inputType);
        dest.writeInt(required ? 1 : 0);
        dest.writeInt(password ? 1 : 0);
        dest.writeInt(passwordConfirmation ? 1 : 0);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeString(value);
    }

    /**
     * Android looks up this public static field, which must be named exactly CREATOR, to rebuild
     * fields from a Parcel. newArray gives a typed array filled with nulls.
     */
    public static final Creator<RegisterField> CREATOR = new Creator<RegisterField>() {
        @Override
        public RegisterField createFromParcel(Parcel in) {
            return new RegisterField(in);
        }

        @Override
        public RegisterField[] newArray(int size) {
            return new RegisterField[size];
        }
    };
}
