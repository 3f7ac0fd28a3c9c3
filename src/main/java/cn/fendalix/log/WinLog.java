package cn.fendalix.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Appends timestamped lines to info.txt or error.txt in the log folder, and zips a file into a numbered
 * archive once it reaches the size limit.
 */
public class WinLog {
    /**
     * Relative to the working directory. The constructor creates only this one level, using mkdir.
     */
    public static final String logPath = "log" + File.separator;
	private String name;
	/**
	 * When false, info and error do nothing, not even print to the console.
	 */
	public boolean logFlag = true;
	/**
	 * Roll-over threshold is 1024*1024*10 = 10,485,760 bytes.
	 */
	private static final int size = 1024*1024*10;
	public WinLog(String name) {
		this.name = name;
		File dir = new File(logPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
	}
	
	public boolean isLogFlag() {
		return logFlag;
	}

	public void setLogFlag(boolean logFlag) {
		this.logFlag = logFlag;
	}

	public void info(String msg) {
		if (logFlag) {
			File file = new File(logPath + "info.txt");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			OutputStream os = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				os = new FileOutputStream(file.getPath(), true);
				// Line layout is timestamp, name and message, joined by "    ----    " and ended
				// with CRLF.
				msg = sdf.format(new Date()) + "    ----    "+name +"    ----    " + msg+"\r\n";
				System.out.println(msg);
				// Encoded with the platform default charset.
				byte[] b1 = msg.getBytes();
				os.write(b1);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// 关闭流
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 判断是不是超出范围
				long len = file.length();
				// Length is read after the stream is closed, so it includes this message. A file
				// can end slightly above the threshold before it is rolled.
				if (len >= size) {
					System.out.println("len = " + len);
					// 打包文件
					int count = 1;
					List<File> fileList = new ArrayList<File>();
					fileList.add(file);
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					Date date = new Date(System.currentTimeMillis());
					String zipPath = "";
					// Takes the first free count for today's date, e.g. the -1.zip name first,
					// then -2 if that one exists.
					while (true) {
						zipPath = file.getParent() + "/" + file.getName().substring(0, file.getName().indexOf(".")) + sdf1.format(date)+"-"
								+ count + ".zip";
						File zip_file = new File(zipPath);
						if (!zip_file.exists()) {
							break;
						}
						count++;
					}

					try (OutputStream out = new FileOutputStream(new File(zipPath))) {
						toZip(fileList, out);
						// Deleting the log lets the next call start a fresh file through
						// createNewFile.
						file.delete();
					} catch (IOException | RuntimeException e) {
						// A failed zip is removed and the log kept, to be rolled by a later call.
						new File(zipPath).delete();
						e.printStackTrace();
					}

				}
			}
		}

	}
	
	/**
	 * Same steps as info, but writes to error.txt.
	 */
	public void error(String msg) {
		if (logFlag) {
			File file = new File(logPath + "error.txt");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			OutputStream os = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				os = new FileOutputStream(file.getPath(), true);
				msg = sdf.format(new Date()) + "    ----    "+name +"    ----    " + msg+"\r\n";
				System.out.println(msg);
				byte[] b1 = msg.getBytes();
				os.write(b1);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// 关闭流
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 判断是不是超出范围
				long len = file.length();
				if (len >= size) {
					System.out.println("len = " + len);
					// 打包文件
					int count = 1;
					List<File> fileList = new ArrayList<File>();
					fileList.add(file);
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					Date date = new Date(System.currentTimeMillis());
					String zipPath = "";
					while (true) {
						zipPath = file.getParent() + "/" + file.getName().substring(0, file.getName().indexOf(".")) + sdf1.format(date)+"-"
								+ count + ".zip";
						File zip_file = new File(zipPath);
						if (!zip_file.exists()) {
							break;
						}
						count++;
					}

					try (OutputStream out = new FileOutputStream(new File(zipPath))) {
						toZip(fileList, out);
						file.delete();
					} catch (IOException | RuntimeException e) {
						// A failed zip is removed and the log kept, to be rolled by a later call.
						new File(zipPath).delete();
						e.printStackTrace();
					}

				}
			}
		}

	}
	/**
	 * 功能描述：将多个文件压缩成zip
	 * @param srcFiles 源文件 
	 * @param out 压缩后的zip输出流 
	 * @throws RuntimeException
	 */
	public static void toZip(List<File> srcFiles, OutputStream out) throws RuntimeException {
		long start = System.currentTimeMillis();
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(out);
			for (File srcFile : srcFiles) {
				byte[] buf = new byte[size];
				zos.putNextEntry(new ZipEntry(srcFile.getName()));
				int len;
				try (FileInputStream in = new FileInputStream(srcFile)) {
					while ((len = in.read(buf)) != -1) {
						zos.write(buf, 0, len);
					}
				}
				zos.closeEntry();
			}
			long end = System.currentTimeMillis();
			System.out.println("压缩完成，耗时：" + (end - start) + " ms");
		} catch (Exception e) {
			// Failures leave as an unchecked RuntimeException, which info and error catch.
			throw new RuntimeException("zip error from ZipUtils", e);
		}finally{
			if(zos!=null){
				try {
					zos.close();
				} catch (IOException e) {
					// Closing writes the end of the zip, so a failure here is a failed zip too.
					throw new RuntimeException("zip error from ZipUtils", e);
				}
			}
			// Runs in finally, so archive pruning starts after every zip attempt whose stream
			// closes, whether it failed or not.
			ZIPThread thread = new ZIPThread(WinLog.logPath);
			thread.start();
		}
		
	}
}
