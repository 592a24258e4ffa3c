window.LeomaSite = {/**/};
