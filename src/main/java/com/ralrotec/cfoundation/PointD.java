/*
 * Mutable pair of public double coordinates that can travel through an Android Parcel.
 * writeToParcel writes x then y, and CREATOR builds an empty point and fills it through
 * readFromParcel in that same order.
 */
package com.ralrotec.cfoundation;

import android.os.Parcel;
import android.os.Parcelable;

public class PointD implements Parcelable{

	public double x;
	public double y;

	/**
	 * Create a new point at (0, 0)
	 */
	public PointD(){
		
	}
	
	/**
	 * Create a new point at (x, y)
	 */
	public PointD(double x, double y){
		this.x = x;
		this.y = y;
	}
	
	public final static Parcelable.Creator<PointD> CREATOR= new Parcelable.Creator<PointD>(){
		@Override
		public PointD createFromParcel(Parcel p){
			PointD point= new PointD();
			point.readFromParcel(p);
			return point;
		}

		@Override
		public PointD[] newArray(int n){
			return new PointD[n];
		}
	};

	@Override
	public int describeContents(){
		return 0;
	}

	/**
	 * The read order must match writeToParcel, because the Parcel holds the two doubles without
	 * labels.
	 */
	public void readFromParcel(Parcel in){
		x= in.readDouble();
		y= in.readDouble();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags){
		out.writeDouble(x);
		out.writeDouble(y);
	}
	
	@Override
	public boolean equals(Object other){
		if(this == other){
			return true;
		}else if(other != null && PointD.class == other.getClass()){
			PointD otherPoint= (PointD)other;
			if(Double.compare(otherPoint.x, x) != 0){
				return false;
			}else if(Double.compare(otherPoint.y, y) != 0){
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}
	}
	
	@Override
	public int hashCode(){
		// Both zeros hash as 0, and only the low 32 bits of each coordinate's bit pattern are
		// used.
		int result= (x != 0.0 ? (int)Double.doubleToLongBits(x) : 0);
		result= 31 * result + (y != 0.0 ? (int)Double.doubleToLongBits(y) : 0);
		return result;
	}
	
	public String toString(){
		StringBuilder builder= new StringBuilder();
		builder.append("PointD(").append(x).append(", ").append(y).append(")");
		return builder.toString();
	}
}
