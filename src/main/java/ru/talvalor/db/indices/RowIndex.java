package ru.talvalor.db.indices;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import ru.talvalor.db.BigDataUtils;
import ru.talvalor.io.Bits;
import ru.talvalor.io.BufferedFileInputStream;

/**
 * Sparse row index over a file of length-prefixed records. One file offset is kept for every
 * `step` rows, so a lookup can seek to a checkpoint and then scan at most `step` records.
 */
public class RowIndex
{
	protected byte[] buffer;
	/**
	 * Checkpoint spacing in rows. The buffer size and the arithmetic in getEntry both depend on
	 * it.
	 */
	protected int step = 500;
	
	public RowIndex(File file)
	{
		buildIndex(file);
	}
	
	protected void buildIndex(File file)
	{
		try
		{
			// Estimate buffer size
			long totalRows = BigDataUtils.numRows(file);
			// One 8-byte offset is kept per full `step` rows. For example, 1,234 rows with step
			// 500 gives size 2 and a 16-byte buffer.
			int size = (int)totalRows / step;
			this.buffer = new byte[size * 8];
			System.out.println("Build row index(allocate buffer for " + size + " entries)");
			BufferedFileInputStream in = new BufferedFileInputStream(new FileInputStream(file));
			int row = 0;
			int offset = 0; // in bytes
			try
			{
				// Each record is an int length followed by that many bytes. A non-positive length
				// or end of file ends the scan.
				int nextLength = in.readInt();
				while(nextLength > 0)
				{
					in.skip(nextLength);
					row++;
					if(row % step == 0)
					{
						// The offset is taken after skipping the record, so it points at the start
						// of the record that follows it.
						Bits.putLong(buffer, offset, in.getFilePointer());
						offset += 8;
					}
					nextLength = in.readInt();
				}
				System.out.println("Built");
			}
			catch(EOFException e)
			{
				System.out.println("Built: " + offset);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public Entry getEntry(long rowIndex)
	{
		// Rows below `step` are reached by scanning from the start of the file.
		if(rowIndex < step) return new Entry(0,0);
		int len = buffer.length / 8;
		for(int i = 0; i < len; i++)
		{
			// Example with step 500 and rowIndex 1200: i=0 gives row 500, and 1000 is not above
			// 1200; i=1 gives row 1000, and 1500 > 1200, so the entry is (1000, second offset).
			int row = step * (i+1);
			if(row + step > rowIndex)
			{
				return new Entry(row, Bits.getLong(buffer, i * 8));
			}
		}
		// Reached when rowIndex lies beyond the range covered by the last checkpoint, so the scan
		// starts from that checkpoint.
		return len > 0 ? new Entry(step * len, Bits.getLong(buffer, (len - 1) * 8)) : new Entry(0, 0);
	}
	
	/**
	 * A checkpoint: a row number and the file offset to start scanning from.
	 */
	public static class Entry
	{
		public final int index;
		public final long pointer;
		private Entry(int index, long pointer)
		{
			this.index = index;
			this.pointer = pointer;
		}
	}
}
