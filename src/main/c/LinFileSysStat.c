/*
 * The native side of com.ixdaria.ani.fsstat.LinuxFileSystemStat: statvfs on a path, returned as a
 * com.ixdaria.ani.fsstat.UnixFileSysStat. Built by the pom as libLinFileSysStat64.so (x86-64) or
 * libLinFileSysStatARM.so (ARM).
 */
#include <jni.h>
#include <sys/statvfs.h>

JNIEXPORT jobject JNICALL Java_com_ixdaria_ani_fsstat_LinuxFileSystemStat_getFileSysStat(JNIEnv *env, jobject self, jstring path)
{
	struct statvfs st;
	const char *cpath;
	int rc;
	jclass cls;
	jmethodID ctor;

	cpath = (*env)->GetStringUTFChars(env, path, NULL);
	if (cpath == NULL)
		return NULL;
	rc = statvfs(cpath, &st);
	(*env)->ReleaseStringUTFChars(env, path, cpath);
	if (rc != 0)
	{
		jclass ex = (*env)->FindClass(env, "java/lang/RuntimeException");
		(*env)->ThrowNew(env, ex, "[LinuxFileSystemStat.getFileSysStat] statvfs failed");
		return NULL;
	}

	cls = (*env)->FindClass(env, "com/ixdaria/ani/fsstat/UnixFileSysStat");
	if (cls == NULL)
		return NULL;
	ctor = (*env)->GetMethodID(env, cls, "<init>", "(JJJJJJJJJJJ)V");
	if (ctor == NULL)
		return NULL;
	return (*env)->NewObject(env, cls, ctor,
		(jlong) st.f_bsize, (jlong) st.f_frsize, (jlong) st.f_blocks, (jlong) st.f_bfree,
		(jlong) st.f_bavail, (jlong) st.f_files, (jlong) st.f_ffree, (jlong) st.f_favail,
		(jlong) st.f_fsid, (jlong) st.f_flag, (jlong) st.f_namemax);
}
