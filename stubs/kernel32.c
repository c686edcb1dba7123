/* Plain stand-in for Windows' kernel32, the host's library, so that JNA finds it off Windows.
   It holds only the three functions checkStart calls; the stand-in lists no processes. */
void *CreateToolhelp32Snapshot(unsigned flags, unsigned pid) { return 0; }
int Process32NextW(void *snapshot, void *entry) { return 0; }
int CloseHandle(void *handle) { return 1; }
