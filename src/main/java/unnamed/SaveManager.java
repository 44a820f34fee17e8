/*
 * Keeps three fixed-size int arrays in the "Save" record store, under the names Public, Garden and
 * Market, which map to record ids 1, 2 and 3. Both save and load first open the existing store. If
 * that fails, they create the store, add three zeroed records and carry on, and in every case they
 * try to close the store at the end. Values are stored as consecutive 4-byte ints written by
 * DataOutputStream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 儲存資料用的類別
 */
public final class SaveManager
{
	/**
	 * Set by each save or load and closed at its end, so the private helpers work on whatever
	 * store the current call opened.
	 */
	private RecordStore store = null;

	/**
	 * 存檔方法
	 * 
	 * @param categoryNum 欲儲存資料種類
	 * @param values 儲存資料內容
	 */
	public final void save(String categoryNum, int[] values)
	{
		try
		{
			this.store = RecordStore.openRecordStore("Save", false);
			
			saveRecord(categoryNum, toBytes(values));
		}
		catch (Exception ex)
		{	
			//若程式不能從資料庫中取出"Save"這個Record Store
			//則新建一個"Save"的Record Store
			try
			{
				// A new store receives the three default records before the write, so the record
				// id used by setRecord already exists.
				this.store = RecordStore.openRecordStore("Save", true);
				
				//若存檔失敗原因出自於剛剛沒有記錄的現象，則補上現在要儲存的記錄						
				initRecords();
				
				saveRecord(categoryNum, toBytes(values));
			}
			catch (Exception ex1)
			{
			}
		}
		
		try
		{
			// Any close failure, including one on a store that never opened, is ignored.
			this.store.closeRecordStore();
		}
		//關閉資料開啟檔時的例外處裡
		catch(Exception ex)
		{
		}
	}

	/**
	 * 讀檔方法
	 * 
	 * @param categoryNum 欲讀出資料種類
	 * @return 得到的資料值
	 */
	public final int[] load(String categoryNum)
	{
		int[] values = null;

		try
		{
			//open the existing record store
			this.store = RecordStore.openRecordStore("Save", false);
			
			values = loadRecord(categoryNum);
		}
		//若此程式不能由資料庫中open "Save"這個Record Store
		//即代表現在還沒有任何存檔的記錄
		//建立一個新的Record store
		//並設置初始值給它
		catch (Exception ex1)
		{
			try
			{	
				this.store = RecordStore.openRecordStore("Save", true);
				
				initRecords();
				
				values = loadRecord(categoryNum);
			}
			catch (Exception ex2)
			{
			}
		}
		
		try
		{
			this.store.closeRecordStore();
		}
		//關閉資料開啟檔時的例外處裡
		catch(Exception ex)
		{	
		}
		
		return values;
	}

	/**
	 * Adds the defaults in the order Public, Garden, Market, so a new store numbers them 1, 2 and
	 * 3; they hold 6, 64 and 12 zero ints.
	 */
	private void initRecords()
	{
		try
		{		
				//建立Public、Garden、Market三筆初始紀錄
				int[] categoryRecord = new int[]{0,0,0,0,0,0};
				this.store.addRecord(toBytes(categoryRecord), 0, toBytes(categoryRecord).length);
				int[] gardenRecord = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
										0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
				this.store.addRecord(toBytes(gardenRecord), 0, toBytes(gardenRecord).length);
				
				categoryRecord = new int[]{0,0,0,0,0,0,0,0,0,0,0,0};
				this.store.addRecord(toBytes(categoryRecord), 0, toBytes(categoryRecord).length);
		}
		catch(Exception ex)
		{
			System.out.println("執行初始資料設定錯誤");
		}
		
	}
	
	private void saveRecord(String categoryNum, byte[] data)
	{
		if (this.store != null)
		{
			try
			{
				// An unknown category name writes nothing, and a failed write only prints a
				// message.
				if(categoryNum.equals("Public"))
					this.store.setRecord(1, data, 0, data.length);
				else if(categoryNum.equals("Garden"))
					this.store.setRecord(2, data, 0, data.length);
				else if(categoryNum.equals("Market"))
					this.store.setRecord(3, data, 0, data.length);
			}
			catch (Exception ex)
			{
				System.out.println("儲存資料不成功");
			}
		}
	}

	private int[] loadRecord(String categoryNum)
	{
		if (this.store != null)
		{
			try
			{
				// The requested counts are 51, 64 and 12 ints; an unknown name returns null.
				if(categoryNum.equals("Public"))
					return fromBytes(this.store.getRecord(1), 51);
				else if(categoryNum.equals("Garden"))
					return fromBytes(this.store.getRecord(2), 64);
				else if(categoryNum.equals("Market"))
					return fromBytes(this.store.getRecord(3), 12);
				else return null;
			}
			catch (Exception ex)
			{
				System.out.println("取出資料時產生錯誤");
				return null;
			}
		}
		
		return null;
	}
	
	private static byte[] toBytes(int[] i)
	{
		byte[] b = null;
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;

		try
		{
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);

			// The counter is a byte, so an array must stay under 128 ints; the ones used here hold
			// at most 64.
			for(byte j=0;j<i.length;j++)
				dos.writeInt(i[j]);

			b = bos.toByteArray();
			dos.close();
			bos.close();
		}
		catch(Exception e)
		{
		}

		return b;
	}

	private static int[] fromBytes(byte[] b,int counts)
	{
		int appended[] = new int[counts];
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;

		try
		{
			bis = new ByteArrayInputStream(b);
			dis = new DataInputStream(bis);

			// When the record holds fewer than counts ints, readInt hits the end of data, the
			// exception is swallowed and the remaining slots stay 0; a fresh 6-int Public record
			// read with counts 51 gives 6 values and 45 zeros.
			for(byte i = 0; i<counts; i++)
				appended[i] = dis.readInt();

			dis.close();
			bis.close();
		}
		catch(Exception e)
		{
		}
		
		return appended;
	}
}
