/*
 * Maps an instalment trial result and makes it Parcelable so it can travel in a Bundle. The outer
 * model writes state, showMessage and data; DataEntity writes its amounts, term and repayment
 * list; each RepayListEntity writes its two strings. Every writeToParcel has a Parcel constructor
 * that must read the same fields in the same order and with the same types, or every later field
 * comes back shifted. The protected constructors serve only the CREATOR objects, so outside code
 * gets instances from deserialization or a Parcel.
 */
package com.obsavia.myf2.loancalculator.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 分期试算结果（/instalment/trial、/instalment/trial/product），随 Bundle 传给结果页
 */
public class CaculateModel implements Parcelable {

    private int state;
    private String showMessage;
    private DataEntity data;

    public int getState() {
        return state;
    }

    public String getShowMessage() {
        return showMessage;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity implements Parcelable {
        /**
         * 分期金额
         */
        private String loanAmount;
        /**
         * 月还款额
         */
        private String monthlyPayment;
        /**
         * 分期期数
         */
        private int loanTerm;
        /**
         * 首付金额
         */
        private String downPaymentAmount;
        /**
         * 还款计划
         */
        private List<RepayListEntity> repayList;

        public String getLoanAmount() {
            return loanAmount;
        }

        public String getMonthlyPayment() {
            return monthlyPayment;
        }

        public int getLoanTerm() {
            return loanTerm;
        }

        public String getDownPaymentAmount() {
            return downPaymentAmount;
        }

        public List<RepayListEntity> getRepayList() {
            return repayList;
        }

        public static class RepayListEntity implements Parcelable {
            /**
             * 期次，显示用文字
             */
            private String currentTerm;
            /**
             * 本期应还总额
             */
            private String totalAmount;

            public String getCurrentTerm() {
                return currentTerm;
            }

            public String getTotalAmount() {
                return totalAmount;
            }

            /**
             * Nothing here writes a file descriptor, so every describeContents in this file
             * returns 0.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(currentTerm);
                dest.writeString(totalAmount);
            }

            protected RepayListEntity(Parcel in) {
                currentTerm = in.readString();
                totalAmount = in.readString();
            }

            /**
             * Android finds this through the public static final field named CREATOR; renaming it
             * or the field's type breaks unparcelling.
             */
            public static final Creator<RepayListEntity> CREATOR = new Creator<RepayListEntity>() {
                @Override
                public RepayListEntity createFromParcel(Parcel source) {
                    return new RepayListEntity(source);
                }

                @Override
                public RepayListEntity[] newArray(int size) {
                    return new RepayListEntity[size];
                }
            };

            @Override
            public String toString() {
                // Joins the term text and total with a colon; e.g. 3 and 512.40 give 3:512.40, and
                // a null field prints as null.
                return currentTerm + ":" + totalAmount;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(loanAmount);
            dest.writeString(monthlyPayment);
            dest.writeInt(loanTerm);
            dest.writeString(downPaymentAmount);
            // writeTypedList writes -1 for a null list and createTypedArrayList then returns null,
            // so null survives the round trip; an empty list comes back empty.
            dest.writeTypedList(repayList);
        }

        protected DataEntity(Parcel in) {
            loanAmount = in.readString();
            monthlyPayment = in.readString();
            // The only int in DataEntity, read between monthlyPayment and downPaymentAmount
            // exactly where writeToParcel put it.
            loanTerm = in.readInt();
            downPaymentAmount = in.readString();
            repayList = in.createTypedArrayList(RepayListEntity.CREATOR);
        }

        public static final Creator<DataEntity> CREATOR = new Creator<DataEntity>() {
            @Override
            public DataEntity createFromParcel(Parcel source) {
                return new DataEntity(source);
            }

            @Override
            public DataEntity[] newArray(int size) {
                return new DataEntity[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        dest.writeString(showMessage);
        // writeParcelable stores DataEntity's class name before its fields and writes a null
        // marker when data is null.
        dest.writeParcelable(data, flags);
    }

    protected CaculateModel(Parcel in) {
        state = in.readInt();
        showMessage = in.readString();
        // The class loader lets readParcelable resolve the stored class name; a null data comes
        // back as null.
        data = in.readParcelable(DataEntity.class.getClassLoader());
    }

    public static final Creator<CaculateModel> CREATOR = new Creator<CaculateModel>() {
        @Override
        public CaculateModel createFromParcel(Parcel source) {
            return new CaculateModel(source);
        }

        @Override
        public CaculateModel[] newArray(int size) {
            return new CaculateModel[size];
        }
    };
}
