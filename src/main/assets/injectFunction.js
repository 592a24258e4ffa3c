window.LeomaSiteReady = true;
