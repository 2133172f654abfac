/*
 * Models one application entry as a mutable bean that Android can flatten into a Parcel and
 * rebuild. It carries metadata (names, version, size, icon and download links), display flags, and
 * transient download state with a Status and an Actions value. writeToParcel, the Parcel
 * constructor and readFromParcel must all handle the same fields in the same order and types,
 * because a Parcel holds no field names. Enums travel as their ordinal, with -1 standing for null.
 */
package xu.two.tv.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Apps implements Parcelable {

    private String label;//应用名称
    private int versionCode;//版本号
    private String versionName;//版本号
    private String packageName;//包名
    private long appSize;//apk大小
    private String imgurl;//图标链接
    private List<String> downloadUrl;//下载链接
    private String apkName;//apk名称
    private String imgName;//图标名称
    private boolean isDisplay;
    private boolean isRestrictAreaDisplay;
    private String restrictAreaSearchKey;
    private String searchKey;

    //app状态
    private Status mStatus = Status.Default;

    /**
     * Each Status is parcelled by its ordinal, so adding or reordering constants changes what
     * previously written data decodes to; a new Apps starts at Default, but a parcelled -1 leaves
     * the status null.
     */
    public enum Status {
        Default,
        StartDownload,
        Downloading,
        DownloadFail,
        DownloadComplete,
        StartInstall,
        InstallFail,
        InstallComplete
    }

    /**
     * Stored and parcelled as given; nothing here checks it against the size of downloadUrl, so
     * code indexing the list with it must keep it in range.
     */
    private int downloadUrlIndex;
    private boolean isDownloading;

    private int downloadProgress;

    // 解析json 文件中 第几页的 数据
    private int pageIndex;

    // 当前的index
    private int listIndex;

    /**
     * Has no default, so it stays null until setActions is called and is written to the parcel as
     * -1 until then.
     */
    private Actions mActions;


    public int getListIndex() {
        return listIndex;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setDownloadUrl(List<String> downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public List<String> getDownloadUrl() {
        return downloadUrl;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getApkName() {
        return apkName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getImgName() {
        return imgName;
    }

    public void setIsDisplay(boolean isDisplay) {
        this.isDisplay = isDisplay;
    }

    public boolean getIsDisplay() {
        return isDisplay;
    }

    public void setIsRestrictAreaDisplay(boolean isRestrictAreaDisplay) {
        this.isRestrictAreaDisplay = isRestrictAreaDisplay;
    }

    public boolean getIsRestrictAreaDisplay() {
        return isRestrictAreaDisplay;
    }

    public void setRestrictAreaSearchKey(String restrictAreaSearchKey) {
        this.restrictAreaSearchKey = restrictAreaSearchKey;
    }

    public String getRestrictAreaSearchKey() {
        return restrictAreaSearchKey;
    }

    /**
     * Leaves every field at its Java default (null, 0 or false) except mStatus, which starts as
     * Default.
     */
    public Apps() {

    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getDownloadUrlIndex() {
        return downloadUrlIndex;
    }

    public void setDownloadUrlIndex(int downloadUrlIndex) {
        this.downloadUrlIndex = downloadUrlIndex;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public Actions getActions() {
        return mActions;
    }

    public void setActions(Actions actions) {
        mActions = actions;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    /**
     * Parcelled by ordinal like Status: install is 0, reinstall 1, uninstall 2, and any change to
     * this order shifts how stored numbers decode.
     */
    public enum Actions {
        //安装
        install,
        //重新安装
        reinstall,
        //卸载
        uninstall
    }

    /**
     * Rebuilds an instance by reading fields in exactly the order writeToParcel wrote them;
     * reading one out of place shifts every later read and yields wrong values or an exception.
     */
    protected Apps(Parcel in) {
        listIndex = in.readInt();
        label = in.readString();
        versionCode = in.readInt();
        versionName = in.readString();
        packageName = in.readString();
        appSize = in.readLong();
        imgurl = in.readString();
        // A list written as null comes back null and an empty list comes back empty, so callers
        // still have to handle both.
        downloadUrl = in.createStringArrayList();
        apkName = in.readString();
        imgName = in.readString();
        // Booleans travel as one byte; any nonzero byte reads as true.
        isDisplay = in.readByte() != 0;
        isRestrictAreaDisplay = in.readByte() != 0;
        restrictAreaSearchKey = in.readString();
        searchKey = in.readString();
        downloadUrlIndex = in.readInt();
        isDownloading = in.readByte() != 0;
        downloadProgress = in.readInt();
        pageIndex = in.readInt();
        int tmpMActions = in.readInt();
        // -1 maps back to null and 0 to 2 index Actions.values(); any other number throws
        // ArrayIndexOutOfBoundsException.
        mActions = tmpMActions == -1 ? null : Actions.values()[tmpMActions];
        int tmpMStatus = in.readInt();
        // Status decodes the same way: 4 gives DownloadComplete, -1 gives null, and a number above
        // 7 throws.
        mStatus = tmpMStatus == -1 ? null : Status.values()[tmpMStatus];
    }

    /**
     * The framework finds this field by its name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<Apps> CREATOR = new Creator<Apps>() {
        @Override
        public Apps createFromParcel(Parcel source) {
            return new Apps(source);
        }

        @Override
        public Apps[] newArray(int size) {
            return new Apps[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.listIndex);
        dest.writeString(this.label);
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.packageName);
        dest.writeLong(this.appSize);
        dest.writeString(this.imgurl);
        dest.writeStringList(this.downloadUrl);
        dest.writeString(this.apkName);
        dest.writeString(this.imgName);
        dest.writeByte(this.isDisplay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRestrictAreaDisplay ? (byte) 1 : (byte) 0);
        dest.writeString(this.restrictAreaSearchKey);
        dest.writeString(this.searchKey);
        dest.writeInt(this.downloadUrlIndex);
        dest.writeByte(this.isDownloading ? (byte) 1 : (byte) 0);
        dest.writeInt(this.downloadProgress);
        dest.writeInt(this.pageIndex);
        // A null enum is written as -1, which no ordinal can be, so the readers can tell it apart.
        dest.writeInt(this.mActions == null ? -1 : this.mActions.ordinal());
        dest.writeInt(this.mStatus == null ? -1 : this.mStatus.ordinal());
    }

    /**
     * Same decoding as the Parcel constructor but into this existing instance, overwriting every
     * field; the parcel must be positioned at the start of data that writeToParcel produced.
     */
    public void readFromParcel(Parcel source) {
        this.listIndex = source.readInt();
        this.label = source.readString();
        this.versionCode = source.readInt();
        this.versionName = source.readString();
        this.packageName = source.readString();
        this.appSize = source.readLong();
        this.imgurl = source.readString();
        this.downloadUrl = source.createStringArrayList();
        this.apkName = source.readString();
        this.imgName = source.readString();
        this.isDisplay = source.readByte() != 0;
        this.isRestrictAreaDisplay = source.readByte() != 0;
        this.restrictAreaSearchKey = source.readString();
        this.searchKey = source.readString();
        this.downloadUrlIndex = source.readInt();
        this.isDownloading = source.readByte() != 0;
        this.downloadProgress = source.readInt();
        this.pageIndex = source.readInt();
        int tmpMActions = source.readInt();
        this.mActions = tmpMActions == -1 ? null : Actions.values()[tmpMActions];
        int tmpMStatus = source.readInt();
        this.mStatus = tmpMStatus == -1 ? null : Status.values()[tmpMStatus];
    }


}
